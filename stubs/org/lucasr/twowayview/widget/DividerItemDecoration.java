// Stand-in for TwoWayView's org.lucasr.twowayview.widget.DividerItemDecoration (not served here):
// draws a drawable between the rows of a vertical list.
package org.lucasr.twowayview.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    /** Every row but the last gets the divider's intrinsic height below it. */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Draws only a line below each row but the last, sized by the divider's height; TwoWayView's
     * version also draws dividers beside items, for its grid and horizontal layouts.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + height);
            mDivider.draw(c);
        }
    }

    private int dividerHeight() {
        return Math.max(mDivider.getIntrinsicHeight(), 0);
    }
}

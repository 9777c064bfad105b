package org.lormetro.softmty.fragment.list;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the items of a list, following the orientation of its
 * LinearLayoutManager (vertical for any other layout manager). The divider is as wide (horizontal
 * lists) or as tall (vertical lists) as the drawable's intrinsic size, at least 1 pixel.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The divider goes before every item but the first.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }
        if (isHorizontal(parent)) {
            outRect.left = size(mDivider.getIntrinsicWidth());
        } else {
            outRect.top = size(mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean horizontal = isHorizontal(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (horizontal) {
                int right = child.getLeft() - params.leftMargin + Math.round(child.getTranslationX());
                int left = right - size(mDivider.getIntrinsicWidth());
                mDivider.setBounds(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
                int top = bottom - size(mDivider.getIntrinsicHeight());
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            }
            mDivider.draw(c);
        }
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    /** A drawable without a size (e.g. a plain shape) reports -1; draw it 1 pixel thick. */
    private static int size(int intrinsicSize) {
        return intrinsicSize > 0 ? intrinsicSize : 1;
    }
}

/*
 * Implements an image button that handles its own touches. A press records the finger's offset
 * from the view's left and top margins, a move repositions the view by rewriting those margins,
 * and a release with no move in between calls the stored click listener. Clicks alternate between
 * centring the view horizontally and leaving its layout unchanged. The view must sit inside a
 * RelativeLayout, since the touch handlers and restorePosition cast its layout params to
 * RelativeLayout.LayoutParams.
 */
package org.lormetro.softmty.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * A draggable sticker button.
 * 
 */

@SuppressLint("ClickableViewAccessibility")
public class Sticker extends ImageButton implements View.OnTouchListener {

    public final static String LEFT_MARGIN = "left_margin";
    public final static String TOP_MARGIN = "top_margin";
    public final static String RIGHT_MARGIN = "right_margin";
    public final static String BOTTOM_MARGIN = "bottom_margin";
    public final static String PIVOT_X = "pivot_x";
    public final static String PIVOT_Y = "pivot_y";
    public final static String ROTATION = "rotation";
    public final static String SCALE = "scale";

    private float mRotation;
    private float mScaleFactor = 1f;
    /**
     * Offset between the raw touch point and the view's margins at press time, so the view moves
     * with the finger instead of jumping its corner to it.
     */
    private int mXDelta;
    private int mYDelta;
    private float mPivX;
    private float mPivY;
    private OnClickListener mOnClickListener;
    /**
     * Set by a move and cleared on press and release; when it is set at release, the gesture
     * counts as a drag, not a click.
     */
    private boolean mBlockTouch;
    /**
     * Flips after each click, so the first click centres the view and the next one leaves its
     * layout as it is.
     */
    private boolean moveToCenter = true;
    /**
     * When false, moves are ignored, so mBlockTouch stays false and every release counts as a
     * click.
     */
    private boolean isMovable = true;

    public Sticker(final Context context) {
        super(context);
        init(context);
    }

    public Sticker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the stored field rather than the View's own rotation property.
     */
    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public float getPivotX() {
        return mPivX;
    }

    @Override
    public float getPivotY() {
        return mPivY;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Keeps its own reference because onTouch consumes every event and calls this listener
     * directly on release.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        mOnClickListener = l;
        super.setOnClickListener(l);
    }

    private void init(final Context context) {
        this.setOnTouchListener(this);
    }

    /**
     * Only adds a rule; any margins left by dragging stay in place.
     */
    public void restorePosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Requires RelativeLayout params; aligns the view to the parent's right edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Raw screen coordinates stay stable while the view itself moves under the finger, unlike
        // view-relative ones.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();

                // Example: a press at raw x 300 on a view with left margin 100 gives a delta of
                // 200; a later move to x 350 sets the margin to 150.
                mXDelta = x - lParams.leftMargin;
                mYDelta = y - lParams.topMargin;

                invalidate();
                mBlockTouch = false;
                break;
            }
            case MotionEvent.ACTION_UP:
                // A release without a preceding drag counts as a click
                if (!mBlockTouch) {
                    mOnClickListener.onClick(view);

                    if (moveToCenter) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();

                        // Margins are cleared so the horizontal centring rule alone places the
                        // view, with no leftover drag offset.
                        layoutParams.leftMargin = 0;
                        layoutParams.topMargin = 0;
                        layoutParams.rightMargin = 0;
                        layoutParams.bottomMargin = 0;
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        view.setLayoutParams(layoutParams);
                    }

                    moveToCenter = !moveToCenter;
                }
                mBlockTouch = false;

                break;

            case MotionEvent.ACTION_MOVE:

                if (isMovable) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();

                    layoutParams.leftMargin = x - mXDelta;
                    layoutParams.topMargin = y - mYDelta;
                    // Negative right and bottom margins leave room past the parent's right and
                    // bottom edges, so the view is not squeezed as it is dragged there.
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    // Drops the centring a click may have set, so the left margin places the view.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    view.setLayoutParams(layoutParams);
                    mBlockTouch = true;
                }

                break;
        }

        // Returning true consumes every event, so the button's own click handling never runs and
        // clicks come only from the release branch.
        return true;
    }

    public void setMovable(boolean isMovable) {
        this.isMovable = isMovable;
    }
}

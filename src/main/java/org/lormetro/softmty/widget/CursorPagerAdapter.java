package org.lormetro.softmty.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter with one page per cursor row. Subclasses create the page in newView and fill it
 * in bindView, as with a CursorAdapter. The cursor is not closed here: swapCursor hands it over.
 */
public abstract class CursorPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private Cursor mCursor;

    /**
     * @param flags Kept for the CursorAdapter-like signature; no flag is used.
     */
    public CursorPagerAdapter(Context context, Cursor cursor, int flags) {
        mContext = context;
        mCursor = cursor;
    }

    /**
     * Fills the page with the row the cursor is moved to.
     */
    public abstract void bindView(View view, Context context, Cursor cursor);

    /**
     * Creates a page for the row the cursor is moved to. It is not added to the container here.
     */
    public abstract View newView(Context context, Cursor cursor, ViewGroup container);

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = newView(mContext, mCursor, container);
        bindView(view, mContext, mCursor);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt after the cursor changes.
        return POSITION_NONE;
    }

    /**
     * Shows the rows of a new cursor, or none for null.
     *
     * @return The previous cursor, not closed
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}

/*
 * Builds a horizontal row of tabs from the bound pager's adapter and keeps the selected tab in
 * step with the pager both ways. A tap moves the pager, and the pager calls back through
 * onPageSelected, which this view registers for itself. setViewPager must come before
 * setCurrentItem. notifyDataSetChanged clears the row and rebuilds a tab for each page, and the
 * stored typeface, text size and icon position shape each new tab. Scroll events are passed on to
 * at most one outside listener.
 */
package org.lormetro.softmty.widget.viewpager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lormetro.softmty.fragment.EventtoBaseHelpPagerFragment;

/**
 * A row of equal tabs, one per page, each with the page title and, when the adapter is an
 * EventtoBaseHelpPagerFragment, its icon. The current tab is selected (View.setSelected), so
 * selector drawables show it. Tapping a tab moves the pager to it.
 */
public class SingleTabIconedPageIndicator extends LinearLayout implements SinglePageIndicator {

    /** Side of the title where the icon is drawn. */
    public enum IconPosition {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private SingleTabViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedTabIndex;
    private IconPosition mIconPosition = IconPosition.LEFT;
    private Typeface mTypeface;
    /** In sp; 0 keeps the TextView default. */
    private float mTextSize;

    public SingleTabIconedPageIndicator(Context context) {
        this(context, null);
    }

    public SingleTabIconedPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIconPosition(IconPosition iconPosition) {
        mIconPosition = iconPosition;
        if (mViewPager != null) {
            notifyDataSetChanged();
        }
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        // Each child is treated as a TextView, as addTab creates them.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(typeface);
        }
    }

    /**
     * @param size The tab text size in sp
     */
    public void setTextSize(float size) {
        mTextSize = size;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    public void setViewPager(SingleTabViewPager view) {
        // Binding the same pager again returns early, so this view is not registered twice as its
        // listener.
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The previous pager loses this listener, so it can no longer move the selection here.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(SingleTabViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The index is kept so that notifyDataSetChanged can restore the selection after a
        // rebuild. Only the tab at this index is marked selected.
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(SingleTabViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            int iconResId = 0;
            if (adapter instanceof EventtoBaseHelpPagerFragment) {
                iconResId = ((EventtoBaseHelpPagerFragment) adapter).getIconResId(i);
            }
            addTab(i, title == null ? "" : title, iconResId);
        }
        // A shrinking adapter clamps the selection. For example, index 4 with a new count of 3
        // becomes 2. With a count of 0 the index becomes -1, and setCurrentItem is skipped.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        if (count > 0) {
            setCurrentItem(mSelectedTabIndex);
        }
        requestLayout();
    }

    private void addTab(final int index, CharSequence text, int iconResId) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setText(text);
        // 4dp is converted to pixels for the screen density, for example 8 px at density 2.0.
        int padding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        tab.setPadding(padding, padding, padding, padding);
        if (mTypeface != null) {
            tab.setTypeface(mTypeface);
        }
        if (mTextSize > 0) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        }
        // An icon id of 0 means no icon, which is what adapters that are not
        // EventtoBaseHelpPagerFragment get.
        if (iconResId != 0) {
            switch (mIconPosition) {
                case TOP:
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
                    break;
                case RIGHT:
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
                    break;
                case BOTTOM:
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, iconResId);
                    break;
                // LEFT takes this default branch, putting the icon before the text.
                default:
                    tab.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
                    break;
            }
        }
        // A tap only moves the pager. The tab selection follows when the pager reports the change
        // through onPageSelected.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(index);
            }
        });
        // A width of 0 with weight 1 shares the row's width equally among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the outside listener is told of the new page.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}

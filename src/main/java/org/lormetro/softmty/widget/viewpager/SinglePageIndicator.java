package org.lormetro.softmty.widget.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Implementations receive page changes from the bound SingleTabViewPager and forward them to the
 * listener set through setOnPageChangeListener.
 */
public interface SinglePageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(SingleTabViewPager view);

    /**
     * Bind the indicator to a ViewPager, starting at the given position.
     */
    public void setViewPager(SingleTabViewPager view, int initialPosition);

    /**
     * Set the currently selected item.
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(SingleTabViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the data set has changed.
     */
    public void notifyDataSetChanged();

}

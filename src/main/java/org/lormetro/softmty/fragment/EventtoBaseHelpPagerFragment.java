package org.lormetro.softmty.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

/**
 * Pager adapter for tabs that have a title and an icon each. Subclasses create the pages in
 * getItem, usually from the shared bundle.
 */
public abstract class EventtoBaseHelpPagerFragment extends FragmentPagerAdapter {

    /** Arguments handed to every page. May be null. */
    protected final Bundle bundle;
    private final String[] mTitles;
    private final int[] mIcons;

    public EventtoBaseHelpPagerFragment(FragmentManager fm, String[] titles, int[] icons, Bundle bundle) {
        super(fm);
        mTitles = titles;
        mIcons = icons;
        this.bundle = bundle;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    /**
     * @return The drawable id of the tab icon at the given position
     */
    public int getIconResId(int position) {
        return mIcons[position];
    }
}

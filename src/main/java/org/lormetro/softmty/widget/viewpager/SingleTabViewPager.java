package org.lormetro.softmty.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager behind the event tabs, driven by a SinglePageIndicator.
 */
public class SingleTabViewPager extends ViewPager {

    public SingleTabViewPager(Context context) {
        super(context);
    }

    public SingleTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package org.lormetro.softmty.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for a list placed inside a scroll view. LinearLayoutManager
 * auto-measures, so a wrap_content RecyclerView takes the height of all its rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}

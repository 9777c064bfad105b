package org.lormetro.softmty.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's toolbar. It is a v7 Toolbar, so it also works where the same view is used as one.
 */
public class Toolbar extends android.support.v7.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

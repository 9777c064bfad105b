package org.lormetro.softmty;

import android.app.Application;

import org.lormetro.softmty.ui.MainActivity;

/**
 * The Application class (android:name in the manifest). It holds the MainActivity on screen so
 * that MainActivity.UpdateDataBroadcastReceiver can reach it.
 */
public class TrackingApp extends Application {

    /** Set by MainActivity.onCreate. */
    public MainActivity mainActivity;
}

/*
 * Shows a splash screen that checks for Google Play services, sets up the sync account, then opens
 * EventsActivity and finishes itself. Whether any events are already stored decides the path. With
 * stored events and a connection, it triggers a sync refresh and starts the upload service before
 * the longer wait. With stored events but no connection, it warns and moves on at once, and with
 * none it waits the shorter delay. Pending waits run on mHandler and are dropped in onDestroy.
 */
package org.lormetro.softmty.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.lormetro.softmty.NoActionBarBaseActivity;
import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.sync.SyncUtils;
import org.lormetro.softmty.util.Utils;

public class SplashActivity extends NoActionBarBaseActivity {
    private static final String TAG = "splash";

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Milliseconds for postDelayed: 4 s when no events are stored, 6 s when a refresh and an
     * upload have been started.
     */
    private static final int SHORT_SPLASH_DELAY = 4000;
    private static final int LONG_SPLASH_DELAY = 6000;

    /**
     * Only the row count of this query is used; COLS[0] also builds the sort order "event._id
     * ASC".
     */
    private static final String[] COLS = {
            "event._id",
            "event_name",
            "event_code"
    };

    private ProgressBar mProgressBar;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // A resolvable error shows both the dialog and this toast, and the splash still goes on
        // below.
        if (!checkPlayServices()) {
            String unsupported = String.format(
                    getString(R.string.common_google_play_services_install_text_phone),
                    getString(R.string.app_name));
            Toast.makeText(this, unsupported, Toast.LENGTH_LONG)
                    .show();
        }
        // A device that can't resolve the error has finished the splash: nothing more starts.
        if (isFinishing()) {
            return;
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The sync account is set up before the refresh that may be triggered below.
        SyncUtils.CreateSyncAccount(this);
        ContentResolver mContentResolver =  getContentResolver();
        Cursor mEvents = mContentResolver.query(
                EventtoContract.Event.CONTENT_URI,
                COLS,
                null,
                null,
                COLS[0] + " ASC"
        );

        int CursorSize = 0;
        if (mEvents != null) {
            CursorSize = mEvents.getCount();
        }

        // Example: with 3 stored events and a connection, the splash refreshes, uploads and waits
        // 6 s; with 3 events offline it opens the events screen at once; with 0 events it waits 4
        // s.
        if (mEvents != null && CursorSize > 0) {
            if (Utils.isOnline(this)) {
                SyncUtils.TriggerRefresh();
                startService(new Intent(this, org.lormetro.softmty.util.UploadPendingDataService.class));
                startPostDelayed(LONG_SPLASH_DELAY);
            } else {
                Toast.makeText(this, R.string.no_internet_old_data, Toast.LENGTH_LONG).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                startEventsActivity();
            }
            // The cursor is closed on both branches once its count has been read.
            mEvents.close();
        } else {
            if (mEvents != null) {
                mEvents.close();
            }
            startPostDelayed(SHORT_SPLASH_DELAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each return to the splash, so the dialog and toast can appear again after
        // onCreate's check.
        if (!checkPlayServices()) {
            Toast.makeText(
                    this,
                    R.string.common_google_play_services_install_text_phone,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false, whether the dialog was shown or the
        // activity was finished.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability
                        .getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void startPostDelayed(long splashDelay) {
        mProgressBar.setVisibility(View.INVISIBLE);
        // onDestroy drops it, so a splash turned or left while it waits starts nothing, and a
        // recreated splash posts its own.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEventsActivity();
            }
        }, splashDelay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startEventsActivity() {
        Intent intent = new Intent(this, EventsActivity.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so back from the events screen does not
        // return to it.
        finish();
    }
}

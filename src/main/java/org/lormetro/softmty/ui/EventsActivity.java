package org.lormetro.softmty.ui;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.dialog.PrivacyDialogFragment;
import org.lormetro.softmty.fragment.list.EventListFragment;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;

/**
 * Lists the events. Picking one registers this device's FCM key on the backend for that event's
 * user.
 */
public class EventsActivity extends AppCompatActivity implements EventListFragment.OnEventSelectedListener {

    public static final String TAG = "EventsActivity";
    private static final String FRAG_TAG_EVENT_FRAGMENT = "frag_tag_events_fragment";
    private static final String FRAG_TAG_PRIVACY_POLICY = "frag_tag_privacy_policy";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Member variables
    private Context mContext;

    // View objects
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.menu_event);

        mContext = this;

        // Only on first creation. After recreation the FragmentManager restores the tagged list,
        // and adding it again would duplicate it.
        if (savedInstanceState == null) {

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            EventListFragment mEventsListFragment = (EventListFragment) EventListFragment.newInstance();
            ft.add(R.id.frame_event_list, mEventsListFragment, FRAG_TAG_EVENT_FRAGMENT);
            ft.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_event, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.add_event:
                Intent addEventIntent = new Intent(this, AddEventActivity.class);
                startActivity(addEventIntent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the dialog returns each time until Utils reports the policy
        // as read. A dialog still shown, or restored after recreation, is not added again.
        if (!Utils.userReadPrivacyPolicy(mContext)
                && getFragmentManager().findFragmentByTag(FRAG_TAG_PRIVACY_POLICY) == null) {

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            PrivacyDialogFragment.newInstance().show(ft, FRAG_TAG_PRIVACY_POLICY);
        }
    }

    @Override
    public void onEventSelected(long eventId) {
        long userId;

        // The user id is looked up before the Play Services check, so it is computed even when
        // nothing is sent.
        userId = Utils.getUserID(mContext, eventId);

        if (checkPlayServices()) {
            String FCMRegId = Utils.getFCMKey(mContext);
            // With no FCM key there is nothing to register. The user sees the install message,
            // formatted with the app name.
            if (FCMRegId.isEmpty()) {
                String unsupported = String.format(getString(R.string.common_google_play_services_install_text_phone), getString(R.string.app_name));
                Toast.makeText(EventsActivity.this, unsupported, Toast.LENGTH_LONG)
                        .show();
            } else {

                sendInBackground(userId, FCMRegId);

            }

        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }


    }

    /**
     * Check if the device has Google Play Services and is updated. If not,
     * show the alert dialog to complete the action
     */
    private boolean checkPlayServices() {

        // Any result other than SUCCESS returns false, even when a recovery dialog is shown. The
        // event must then be selected again.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            try {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                    GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();

                } else {
                    Log.i(TAG, getString(R.string.device_not_supported));
                }
            } catch (NoClassDefFoundError e) {
                Toast.makeText(mContext, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
            }

            return false;
        }
        return true;
    }

    /**
     * Method to launch the device registration in the background,
     * launching an AsyncTask with all the parameters required
     */
    private void sendInBackground(final long userId, final String token) {

        // The network call runs off the main thread. Its outcome is never reported back to the UI.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                sendRegistrationIdToBackend(userId, token);
                return null;
            }
        }
                .execute();
    }

    /**
     * Method to send the device registration for the user to the backend,
     * allowing to follow notifications from the event
     *
     * @param userId The identifier of the user that is following this event
     * @param token  The FCM registration key of this device
     */
    private void sendRegistrationIdToBackend(long userId, String token) {


        String registryUrl = NetworkOperations.buildDeviceRegistrationURL(userId, token);

        try {
            // request to save registration id
            NetworkOperations.sendRegistrationToBackend(registryUrl);
        } catch (IOException e) {
            // Failures are only printed. The user is not told, and nothing retries.
            e.printStackTrace();
        }
    }
}

/*
 * Collects an event key from the user and asks the server to add that event. The OK button and the
 * Enter key both check connectivity and a non-blank key, then restart the first loader;
 * onCreateLoader shows the progress dialog and passes the trimmed key to AddEventDataLoader.
 * onLoadFinished hides the dialog and reads a Register status under "app_status". On SUCCESS it
 * starts a second loader with the same result bundle through loaderCallbackSilent and closes the
 * activity. Any other status shakes the field, shows a toast and clears the key for another try.
 */
package org.lormetro.softmty.ui;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Loader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.loaders.AddEventDataLoader;
import org.lormetro.softmty.data.loaders.BaseDataLoader;
import org.lormetro.softmty.data.loaders.OthersDataLoader;
import org.lormetro.softmty.util.Utils;

/**
 * Activity that allows to add a new event by means of an event key
 */
public class AddEventActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Bundle>, View.OnClickListener, View.OnKeyListener {

    //Loader identifiers
    private static final int LOADER_EVENT_DATA = 0;
    /**
     * Separate id so the follow-up load keeps its own loader and callbacks, apart from the
     * add-event loader in the same LoaderManager.
     */
    private static final int LOADER_OTHERS_DATA = 1;

    //ui elements
    private EditText txtKeyEvent;
    private Button btn_scape;
    private Button btn_ok;

    private ProgressDialog mProgressDialog;
    private Context mContext;

    private TextView tv_title;
    private Typeface arial;
    private Typeface arialBold;

    /**
     * Loader callback for loading the other data of the added event
     */
    private LoaderManager.LoaderCallbacks<? extends BaseDataLoader.Register> loaderCallbackSilent = new LoaderManager.LoaderCallbacks<BaseDataLoader.Register>() {

        // args is the result bundle from the add-event load. getLong returns 0 when "event_id" is
        // missing, so the loader would then get "0".
        @Override
        public Loader<BaseDataLoader.Register> onCreateLoader(int id, Bundle args) {

            long eventId = args.getLong("event_id");

            // execute loader
            return new OthersDataLoader(AddEventActivity.this, String.valueOf(eventId));
        }

        @Override
        public void onLoadFinished(Loader<BaseDataLoader.Register> loader, BaseDataLoader.Register data) {

            // Nothing, everything was done by Loader (OthersDataLoader)

        }

        @Override
        public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_event);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_event);

        mContext = this;

        tv_title = (TextView) findViewById(R.id.tv_main_title);

        arial = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
        arialBold = Typeface.createFromAsset(getAssets(), "fonts/ArialBold.ttf");
        tv_title.setTypeface(arial);

        btn_scape = (Button) findViewById(R.id.btn_cancel_add_event);
        btn_ok = (Button) findViewById(R.id.btn_add_event);

        btn_scape.setTypeface(arialBold);
        btn_ok.setTypeface(arialBold);


        txtKeyEvent = (EditText) findViewById(R.id.txtaddkey_event);
        txtKeyEvent.setTypeface(arial);

        // Cancel closes the screen without starting any load.
        btn_scape.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        btn_ok.setOnClickListener(this);
        txtKeyEvent.setOnKeyListener(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading_wait));
        mProgressDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays up until onLoadFinished hides it.
        mProgressDialog.setCancelable(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            // The toolbar's home arrow acts like Back.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public Loader<Bundle> onCreateLoader(int loaderId, Bundle args) {

        // Runs when restartLoader asks for a new loader. The key is read now, so edits made during
        // the load do not change the request.
        showProgressDialog();
        String eventKey = txtKeyEvent.getText().toString().trim();
        // execute loader
        return new AddEventDataLoader(this, eventKey);
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {

        hideProgressDialog();

        // get server result
        String errorMessage = "";
        BaseDataLoader.Register result = (BaseDataLoader.Register) data.get("app_status");
        switch (result) {
            case SUCCESS:
                // The result bundle goes in as args, so onCreateLoader in loaderCallbackSilent
                // reads the event id from it. forceLoad starts the work at once.
                getLoaderManager().restartLoader(LOADER_OTHERS_DATA, data, loaderCallbackSilent).forceLoad();
                finish();
                // Returning here skips the shake, toast and field reset below.
                return;
            case SERVER_ERROR:
                errorMessage = getString(R.string.service_unavailable);
                break;

            case FAIL:
                errorMessage = Utils.getErrorMessage(mContext);
                break;

            // Any other status still reaches the shake and reset, with errorMessage left empty.
            default:
                break;
        }

        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        findViewById(R.id.txtaddkey_event).startAnimation(shake);

        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
        // Clearing and refocusing the field lets the user type a new key straight away.
        txtKeyEvent.setText("");
        txtKeyEvent.requestFocus();
        Utils.removeErrorMessage(mContext);
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
        // no action

    }

    @Override
    public void onClick(View v) {

        //if there is internet
        if (Utils.isOnline(this)) {

            //control empty event key
            if (txtKeyEvent.getText().toString().trim().length() == 0) {

                // An empty key shakes the field and shows a toast, and no loader starts.
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                findViewById(R.id.txtaddkey_event).startAnimation(shake);

                Toast.makeText(getApplicationContext(), R.string.no_empty_code_enter,
                        Toast.LENGTH_SHORT).show();
                txtKeyEvent.requestFocus();

            } else {
                // initialize loader
                getLoaderManager().restartLoader(LOADER_EVENT_DATA, null, this).forceLoad();
            }

        } else {
            // Offline, neither check nor load happens; the key in the field is kept.
            Toast.makeText(this, R.string.no_internet_connection_again,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only an Enter key-down is handled. Unlike onClick, an empty key here only shows a toast,
     * without the shake.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean ret = false;

        if ((event.getAction() == KeyEvent.ACTION_DOWN)

                && (keyCode == KeyEvent.KEYCODE_ENTER)) {

            //if there is internet
            if (Utils.isOnline(this)) {

                //control empty event key
                if (txtKeyEvent.getText().toString().trim().length() == 0) {

                    Toast.makeText(this, R.string.no_empty_code_enter,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // initialize loader
                    getLoaderManager().restartLoader(LOADER_EVENT_DATA, null, this).forceLoad();
                }

            } else {
                Toast.makeText(this, R.string.no_internet_connection_again,
                        Toast.LENGTH_SHORT).show();
            }

            // Returning true consumes the Enter key-down, so the EditText does not also handle it.
            // Other keys and actions return false and keep their default handling.
            ret = true;

        }
        return ret;
    }


    /**
     * Method to show progress dialog
     */
    private void showProgressDialog() {
        // Avoids a second show if a load is started while one is still showing.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Method to dismiss progress dialog
     */
    private void hideProgressDialog() {
        // Harmless when the dialog was never shown, such as a finished load delivered again.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

}

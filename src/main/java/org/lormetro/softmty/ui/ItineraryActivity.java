package org.lormetro.softmty.ui;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.loaders.BaseDataLoader;
import org.lormetro.softmty.data.loaders.ItineraryLoader;
import org.lormetro.softmty.fragment.list.ItineraryListFragment;

/**
 * Activity that represents the itinerary by days for a given event.
 * It allows to refresh the event data by pressing on refresh menu button.
 */
public class ItineraryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<BaseDataLoader.Register> {

    //Loader indentifier: for updating event data from network
    private static final int LOADER_NETWORK_DATA = 0;
    //Tag for itinerary fragment
    private static final String FRAG_TAG_ITINERARY = "frag_tag_itinerary";

    /**
     * Captured on the first onCreateOptionsMenu. Before that it is null, and refresh then shows no
     * spinner.
     */
    private MenuItem refreshItem;

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.fragment_activity_itinerary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_itinerary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Bundle extras = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        // Looks up by tag first so a fragment restored after recreation is not added twice.
        ItineraryListFragment itineraryListFragment = (ItineraryListFragment) fm.findFragmentByTag(FRAG_TAG_ITINERARY);

        if (itineraryListFragment == null) {

            // Receives the intent extras unchanged, including any "event_id".
            itineraryListFragment = ItineraryListFragment.newInstance(extras);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.frame_itinerary, itineraryListFragment, FRAG_TAG_ITINERARY);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        if (refreshItem == null) {
            refreshItem = menu.findItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case R.id.refresh:
                refresh(false);
                result = true;
                break;

            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    @SuppressLint("InflateParams")
    public void refresh(boolean isSilent) {

        // The disabled home button and the spinner are undone in onLoadFinished, or at once below
        // when offline, where no load runs.
        getSupportActionBar().setHomeButtonEnabled(false);
        // Rotating view shown as the refresh item's action view
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root is used because the view becomes an action view, not a child of a parent
        // here. Hence the InflateParams suppression.
        ImageView iv = (ImageView) mInflater.inflate(R.layout.refresh_action_view, null);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
        // Repeats until clearAnimation is called, in onLoadFinished or offline below.
        rotation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(rotation);

        if (refreshItem != null && iv != null) {
            refreshItem.setActionView(iv);
        }

        // isSilent only suppresses the offline toast.
        if (isOnline()) {

            //restart itinerary Loader
            Bundle codeBundle = getIntent().getExtras();
            // The intent extras go to onCreateLoader, which reads "event_id" as a String.
            getLoaderManager().restartLoader(LOADER_NETWORK_DATA, codeBundle, this).forceLoad();

        } else {
            getSupportActionBar().setHomeButtonEnabled(true);
            iv.clearAnimation();
            if (refreshItem != null) {
                refreshItem.setActionView(null);
            }
            if (!isSilent) {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public Loader<BaseDataLoader.Register> onCreateLoader(int id, Bundle bundle) {
        // execute loader (we pass the event id)

        String mEventId = bundle.getString("event_id");
        Loader<BaseDataLoader.Register> result = null;

        // A missing or empty event id produces no loader.
        if (mEventId != null && mEventId.length() > 0) {
            result = new ItineraryLoader(this, mEventId);
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<BaseDataLoader.Register> loader, BaseDataLoader.Register result) {

        //Enabling again the home button and setting disabled the network
        // animation (refresh button)

        getSupportActionBar().setHomeButtonEnabled(true);
        // The itinerary is refreshed only when a spinner was set, which means refresh ran after
        // the menu existed.
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);

            ItineraryListFragment itineraryListFragment = (ItineraryListFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ITINERARY);
            itineraryListFragment.refreshItinerary();

        }
    }

    @Override
    public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {

    }

    /**
     * Auxiliary method to know if there is network connection, if its
     * the case then it returns true, otherwise it returns false
     *
     * @return true if there is network connection, otherwise it returns false
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        return netInfo != null && netInfo.isConnected();
    }
}

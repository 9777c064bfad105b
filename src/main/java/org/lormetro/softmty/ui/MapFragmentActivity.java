package org.lormetro.softmty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.MapFragment;

/**
 * Activity that contains a fragment for displaying
 * a map and its location.
 */
public class MapFragmentActivity extends AppCompatActivity {

    //TAG ID for MapFragment
    private static final String FRAG_TAG_MAP_FRAGMENT = "map_fragment";

    //Constants for retrieving data Location
    public static final String KEY_EVENT_NAME = "event_name";
    /**
     * Extra keys a caller must use to start this activity. Latitude and longitude are read as
     * doubles.
     */
    public static final String KEY_EVENT_ADDRESS = "event_address";
    public static final String KEY_EVENT_LATITUDE = "event_latitude";
    public static final String KEY_EVENT_LONGITUDE = "event_longitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Setting up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.map);

        //obtaining data
        Bundle extras = getIntent().getExtras();

        // Without extras no map fragment is added, and only the toolbar shows. After recreation
        // the FragmentManager restores the map fragment.
        if (extras != null && savedInstanceState == null) {

            String mEventName = extras.getString(KEY_EVENT_NAME);
            String mEventAddress = extras.getString(KEY_EVENT_ADDRESS);
            // getDouble returns 0.0 for a missing key, so absent coordinates place the map at
            // latitude 0, longitude 0.
            double mLatitude = extras.getDouble(KEY_EVENT_LATITUDE);
            double mLongitude = extras.getDouble(KEY_EVENT_LONGITUDE);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment mapFragment = MapFragment
                    .newInstance(mEventName, mEventAddress, mLatitude, mLongitude);
            ft.add(R.id.pager_fragment, mapFragment, FRAG_TAG_MAP_FRAGMENT);
            ft.commit();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {

            case android.R.id.home: //backarrow button
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

}

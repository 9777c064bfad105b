/*
 * Shows the map for one market-visit group under a toolbar, with the group's name in a text view
 * set in an Arial face loaded from the app's assets. The group id, group name and event id come
 * from the launching intent's extras. They are passed to a VisitGroupMapFragment, which is added
 * to the layout's map container only on first creation.
 */
package org.lormetro.softmty.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.VisitGroupMapFragment;

public class MarketVisitMapActivity extends AppCompatActivity {
    /**
     * Tag the map fragment is registered under in the support fragment manager.
     */
    private static final String FRAG_TAG_MAP_FRAGMENT_VISIT = "map_fragment_visit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_visit_map);

        TextView tvGroupName = (TextView) findViewById(R.id.tv_market_visit_group_name);

        final AssetManager assets = getAssets();
        // createFromAsset fails at runtime if fonts/Arial.ttf is not in the assets folder.
        Typeface arial = Typeface.createFromAsset(assets, "fonts/Arial.ttf");
        tvGroupName.setTypeface(arial);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Without extras the name view keeps its layout text and no map fragment is added, so the
        // container stays blank.
        if (extras != null) {
            String mGroupName = extras.getString("group_name");
            String mEventId = extras.getString("event_id");

            tvGroupName.setText(mGroupName);

            // getLong returns 0 when "group_id" is absent, and that 0 goes to the fragment as the
            // group id.
            long mGroupId = extras.getLong("group_id");

            // After recreation the FragmentManager restores the map fragment.
            if (savedInstanceState == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment mapFragment = VisitGroupMapFragment.newInstance(mGroupId, mGroupName, mEventId);
                ft.add(R.id.group_visit_map_fragment, mapFragment,
                        FRAG_TAG_MAP_FRAGMENT_VISIT);
                ft.commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key, so it returns to whatever screen is
            // below in the task.
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }
}

/*
 * Shows one event's market-visit groups and hands a tapped group to the map screen. onCreate reads
 * the event id, builds the list with an initially empty adapter, then starts the loader whose
 * selection uses that id. Finished loads swap their cursor into the adapter. A tap copies the
 * group's name and id from that cursor, plus the event id, into the intent extras.
 */
package org.lormetro.softmty.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import org.lucasr.twowayview.ItemClickSupport;
import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.MarketVisitGroupAdapter;

/**
 * Lists the market-visit groups of the event whose "event_id" comes in the intent extras. Tapping
 * a group opens its map in MarketVisitMapActivity.
 */
public class MarketVisitTeamsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ItemClickSupport.OnItemClickListener {
    /**
     * This activity has no other loader, so 0 cannot clash within its LoaderManager.
     */
    private static final int LOADER_VISIT_GROUPS = 0;
    /**
     * onItemClick reads "group_name" and "group_id" by name, so both must stay in this projection
     * or a tap throws.
     */
    private static final String[] COLS_VISIT_GROUPS = {
            "_id",
            "group_id",
            "group_name"
    };

    private RecyclerView mRecyclerView;
    private MarketVisitGroupAdapter mVisitGroupAdapter;
    /**
     * This id is used twice: in the loader's selection, and passed on to MarketVisitMapActivity.
     */
    private String mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_visit_teams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.screens_title_market_visit_teams);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This is read before initLoader, because onCreateLoader needs it.
            mEventId = extras.getString("event_id");
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_market_visit_teams);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.emergency_divider));
        mRecyclerView.addItemDecoration(divider);

        // The list shows nothing until the first cursor arrives in onLoadFinished.
        mVisitGroupAdapter = new MarketVisitGroupAdapter(this, null);
        mRecyclerView.setAdapter(mVisitGroupAdapter);

        // Each tapped row is routed to onItemClick with its adapter position.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);

        // On recreation, the existing loader and its last result are reused rather than queried
        // again.
        getLoaderManager().initLoader(LOADER_VISIT_GROUPS, null, this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // When there is no cursor for the position, the tap does nothing.
        Cursor cursor = mVisitGroupAdapter.getItem(position);
        if (cursor != null) {
            String groupName = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
            // The group id is read as a long and sent as a long extra, so the receiver must read
            // it with getLongExtra.
            long groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));

            // The keys and types MarketVisitMapActivity reads.
            Intent intent = new Intent(this, MarketVisitMapActivity.class);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_id", groupId);
            // The event id goes on as a String, and may be null when this screen got none.
            intent.putExtra("event_id", mEventId);
            startActivity(intent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same selection as the drawer's visibility query in MainActivity.
        String where = "evento_id = '" + mEventId + "'";
        // The query runs in the background, and its cursor comes back through onLoadFinished.
        return new CursorLoader(this, EventtoContract.VisitGroup.CONTENT_URI,
                COLS_VISIT_GROUPS, where, null,
                EventtoContract.VisitGroup.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every load, including one that follows a data change, replaces the shown cursor.
        mVisitGroupAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor so it never reads one the loader has closed.
        mVisitGroupAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this screen the same way Back does.
                onBackPressed();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }
}

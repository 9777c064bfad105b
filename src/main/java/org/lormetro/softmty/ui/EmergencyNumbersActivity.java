/*
 * Shows one event's emergency numbers and dials one on tap. onCreate reads the event id, builds
 * the list with a divider and an adapter that starts with no cursor, and only then starts the
 * loader, because onCreateLoader builds its selection from that id. Each finished load swaps its
 * cursor into the adapter. A tap reads the phone column from the adapter's cursor at that
 * position.
 */
package org.lormetro.softmty.ui;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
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
import org.lormetro.softmty.data.adapter.EmergencyNumberAdapter;

/**
 * Lists the emergency numbers of the event whose "event_id" comes in the intent extras. Tapping a
 * number opens the dialer with it.
 */
public class EmergencyNumbersActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ItemClickSupport.OnItemClickListener {
    /**
     * This is the only loader of this activity, so the id only needs to be unique within its
     * LoaderManager.
     */
    private static final int LOADER_EMERGENCY_NUMBERS = 0;
    /**
     * onItemClick looks up "telefono" by name with getColumnIndexOrThrow, so dropping it from this
     * projection would make a tap throw.
     */
    private static final String[] COLS_EMERGENCY_NUMBERS = {
            "_id",
            "nombre",
            "descripcion",
            "telefono"
    };

    private RecyclerView mRecyclerView;
    private EmergencyNumberAdapter mEmergencyNumberAdapter;
    /**
     * Stays null when the intent has no extras or no "event_id" entry.
     */
    private String mEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_numbers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.screens_title_emergency_numbers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This must run before initLoader below, since the loader's selection is built from
            // this id.
            mEventId = extras.getString("event_id");
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_emergency_numbers);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.emergency_divider));
        mRecyclerView.addItemDecoration(divider);

        // Starting with a null cursor leaves the list empty until the first load finishes.
        mEmergencyNumberAdapter = new EmergencyNumberAdapter(this, null);
        mRecyclerView.setAdapter(mEmergencyNumberAdapter);

        // Taps on list rows reach onItemClick with the adapter position of the row.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);

        // After recreation, initLoader with the same id reuses the existing loader and hands back
        // its last cursor instead of querying again.
        getLoaderManager().initLoader(LOADER_EMERGENCY_NUMBERS, null, this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // A null cursor, with no row to read, ends the tap without any action.
        Cursor cursor = mEmergencyNumberAdapter.getItem(position);
        if (cursor != null) {
            String phone = cursor.getString(cursor.getColumnIndexOrThrow("telefono"));
            // Blank numbers are skipped, and the number is trimmed first; for example, " 911 "
            // dials "911".
            if (phone != null && phone.trim().length() > 0) {
                // ACTION_DIAL only fills in the dialer, so no CALL_PHONE permission is needed.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone.trim(), null));
                try {
                    startActivity(dial);
                } catch (ActivityNotFoundException e) {
                    // A device without a dialer.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same selection as the drawer's visibility query in MainActivity. The provider adds
        // "estatus = 1".
        String where = "evento_id = " + mEventId;
        // CursorLoader runs the query off the main thread and delivers the result to
        // onLoadFinished.
        return new CursorLoader(this, EventtoContract.EmergencyNumber.CONTENT_URI,
                COLS_EMERGENCY_NUMBERS, where, null,
                EventtoContract.EmergencyNumber.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each load, including reloads after the data changes, replaces the cursor the list shows.
        mEmergencyNumberAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor here, before the loader closes it.
        mEmergencyNumberAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts like Back and finishes this screen, returning to whichever screen
                // started it.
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

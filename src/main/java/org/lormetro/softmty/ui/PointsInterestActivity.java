/*
 * Lists the points of interest of one event, filtered by a category chosen in a spinner. onCreate
 * starts a loader for the event's categories. When it finishes, the categories fill the spinner,
 * and each selection restarts a second loader whose query is narrowed by the chosen category id.
 * That loader's results are swapped into the TwoWayView's adapter, and tapping a row opens
 * MapFragmentActivity with that place's name, address and coordinates. Both loaders take their
 * parameters from the launching intent's extras, so the filter depends on "event_id" being there.
 */
package org.lormetro.softmty.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.PointsInterestAdapter;
import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.widget.DividerItemDecoration;
import org.lucasr.twowayview.widget.TwoWayView;

public class PointsInterestActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ItemClickSupport.OnItemClickListener {
    /**
     * Loader ids are the switch keys in onCreateLoader, onLoadFinished and onLoaderReset, so the
     * two must stay distinct.
     */
    private static final int LOADER_POINT_INTEREST_CATEGORIES = 0;
    /**
     * SimpleCursorAdapter needs the "_id" column, and onItemSelected reads "lugar_interes_tipo_id"
     * back from the selected row.
     */
    private static final String[] COLS_POINT_INTEREST_CATEGORIES = {
            "_id",
            "lugar_interes_tipo_id",
            "nombre"
    };

    private static final int LOADER_POINTS_INTEREST = 1;
    /**
     * Holds every column onItemClick reads by name; if one is dropped, getColumnIndexOrThrow
     * throws there.
     */
    private static final String[] COLS_POINT_INTEREST = {
            "_id",
            "direccion",
            "nombre",
            "longitud",
            "latitud",
    };

    private AppCompatSpinner spinnerPointsCategories;
    private TwoWayView mRecyclerView;
    private PointsInterestAdapter mPointsInterestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_interest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_points_interest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = (TwoWayView) findViewById(R.id.recycler_points_interest);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getResources().getDrawable(R.drawable.emergency_divider)));
        ItemClickSupport clickSupport = ItemClickSupport.addTo(mRecyclerView);
        clickSupport.setOnItemClickListener(this);

        spinnerPointsCategories = (AppCompatSpinner)
                findViewById(R.id.spinner_point_interest_categories);

        // The adapter starts without a cursor, so the list stays empty until the points loader
        // delivers.
        mPointsInterestAdapter = new PointsInterestAdapter(this, null);
        mRecyclerView.setAdapter(mPointsInterestAdapter);

        // bundle where the data will be passed to the loaders in case they need it
        final Bundle extras = getIntent().getExtras();
        // forceLoad asks for a new query even when the loader already holds a result, so
        // reattaching still reloads the categories.
        getLoaderManager().initLoader(LOADER_POINT_INTEREST_CATEGORIES, extras, this)
                .forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        CursorLoader loader;
        switch (id) {
            case LOADER_POINT_INTEREST_CATEGORIES:
                // If the bundle has no "event_id", the filter becomes "evento_id = 0".
                String eventIdStr = data.getString("event_id", "0");
                String whereCategories = "evento_id = " + eventIdStr;
                Uri categoriesUri = EventtoContract.PointInterestCategory.CONTENT_URI;
                loader = new CursorLoader(
                        this,
                        categoriesUri,
                        COLS_POINT_INTEREST_CATEGORIES,
                        whereCategories,
                        null,
                        null
                );
                break;
            case LOADER_POINTS_INTEREST:
                long pointInterestCategory = data.getLong("lugar_interes_tipo_id");

                String eventId = data.getString("event_id");
                // Example: event_id "7" with category 3 gives "evento_id = 7 AND
                // lugar_interes_tipo_id = 3". A category of 0, which is also what getLong returns
                // when the key is absent, leaves just "evento_id = 7", which lists every place of
                // the event.
                String where = "evento_id = " + eventId
                        + ((pointInterestCategory != 0) ? " AND lugar_interes_tipo_id"
                        + " = " + pointInterestCategory : "");
                Uri pointsInterestUri = EventtoContract.PointInterest.CONTENT_URI;
                loader = new CursorLoader(
                        this,
                        pointsInterestUri,
                        COLS_POINT_INTEREST,
                        where,
                        null,
                        null
                );
                break;
            default:
                // Any other id gets no loader.
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_POINT_INTEREST_CATEGORIES:
                // Each category's "nombre" is shown in text1 of the spinner row layout.
                String[] from = {
                        "nombre"
                };
                int[] to = {
                        android.R.id.text1
                };
                // A new adapter is built for every categories result, and onLoaderReset reaches it
                // again through the spinner.
                SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.spinner_points_interest_item,
                        data,
                        from,
                        to
                );

                mAdapter.setDropDownViewResource(R.layout.points_interest_spinner_dropdown_item);

                spinnerPointsCategories.setAdapter(mAdapter);
                spinnerPointsCategories.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        // The row the spinner returns for the selected position supplies the
                        // category id.
                        int categoryId = cursor.getInt(cursor
                                .getColumnIndexOrThrow("lugar_interes_tipo_id"));
                        Bundle extras = getIntent().getExtras();
                        // A zero id writes no category key here, so the points query is driven by
                        // the bundle's event_id and any category it already holds.
                        if (categoryId != 0) {
                            extras.putLong("lugar_interes_tipo_id",
                                    categoryId);
                            // restartLoader drops any earlier points query, so the list follows
                            // the latest selection.
                            getLoaderManager().restartLoader(LOADER_POINTS_INTEREST,
                                    extras, PointsInterestActivity.this)
                                    .forceLoad();
                        } else {
                            getLoaderManager().restartLoader(LOADER_POINTS_INTEREST,
                                    extras, PointsInterestActivity.this)
                                    .forceLoad();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
                break;
            case LOADER_POINTS_INTEREST:
                // Every result is handed to the list, so a category without places shows none.
                mPointsInterestAdapter.swapCursor(data);
                break;

        }
    }

    /**
     * The loader closes its cursor after this, so the adapters let go of it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_POINT_INTEREST_CATEGORIES:
                ((SimpleCursorAdapter) spinnerPointsCategories.getAdapter()).swapCursor(null);
                break;
            case LOADER_POINTS_INTEREST:
                mPointsInterestAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // The adapter's cursor for the tapped row is used; a null cursor means the tap is ignored.
        PointsInterestAdapter adapter = (PointsInterestAdapter) parent.getAdapter();
        Cursor cursor = adapter.getItem(position);

        if (cursor != null) {
            final int pointInterestNameIndex = cursor.getColumnIndexOrThrow("nombre");
            final int pointInterestAddressIndex = cursor.getColumnIndexOrThrow("direccion");
            final int pointInterestLatitudeIndex = cursor.getColumnIndexOrThrow("latitud");
            final int pointInterestLongitudeIndex = cursor.getColumnIndexOrThrow("longitud");

            String pointInterestName = cursor.getString(pointInterestNameIndex);
            String pointInterestAddress = cursor.getString(pointInterestAddressIndex);
            double latitude = cursor.getDouble(pointInterestLatitudeIndex);
            double longitude = cursor.getDouble(pointInterestLongitudeIndex);

            Intent intent = new Intent(this, MapFragmentActivity.class);
            // The place's details are sent under "event_*" keys, not place-specific ones.
            intent.putExtra("event_name", pointInterestName);
            intent.putExtra("event_address", pointInterestAddress);
            intent.putExtra("event_latitude", latitude);
            intent.putExtra("event_longitude", longitude);
            
            startActivity(intent);
        }
    }
}

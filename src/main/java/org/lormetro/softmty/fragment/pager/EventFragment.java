/*
 * Shows one event's details with a weather forecast for its place, and opens a map screen once
 * location permission is held. onAttach must run first, since it sets the context and typefaces
 * that onCreateView applies. onCreateView hands the fragment arguments to two loaders: the weather
 * one, keyed by location coordinates and id, and the event one, keyed by event_id. The event
 * result is formatted by the default language, shown in the views, and its coordinates are kept
 * for proceedToMap. The units toggle and the weather callback share the RecyclerView's adapter,
 * and updateSummaryData reloads the event for another id.
 */
package org.lormetro.softmty.fragment.pager;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.WeatherAdapter;
import org.lormetro.softmty.data.loaders.WeatherLoader;
import org.lormetro.softmty.fragment.BaseFragment;
import org.lormetro.softmty.fragment.list.DividerItemDecoration;
import org.lormetro.softmty.ui.MapFragmentActivity;
import org.lormetro.softmty.util.EasyPermissions;
import org.lormetro.softmty.util.Weather;

public class EventFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Loader ids within this fragment's LoaderManager; onCreateLoader below builds a cursor loader
     * only for LOADER_EVENT, while LOADER_WEATHER uses its own callback.
     */
    private static final int LOADER_EVENT = 0;
    private static final int LOADER_WEATHER = 1;

    /**
     * Passed to EasyPermissions when asking for location, and returned with the result through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    /**
     * Compared with Locale.getDefault().getLanguage() to choose the Spanish date layout in
     * onLoadFinished.
     */
    private static final String C_ES = "es";
    /**
     * Ordinal endings appended to the day of month by getDayOfMonthSuffix.
     */
    private static final String C_ST = "st";
    private static final String C_ND = "nd";
    private static final String C_RD = "rd";
    private static final String C_TH = "th";
    /**
     * Set from the event row in onLoadFinished and sent on by proceedToMap; until the event loads,
     * the map receives 0.0, 0.0.
     */
    private double mLatitude =0.0;
    private double mLongitude = 0.0;

    /**
     * The attaching activity, used as context by the loaders, the weather adapter, Picasso and the
     * map intent.
     */
    private Context mContext;

    private TextView tvEventName;
    private TextView tvEventDate;
    private TextView tvEventLocation;
    private TextView tvEventAddress;
    private TextView tvEventDescription;
    private TextView tvCurrentDegrees;
    private TextView tvCurrentCity;
    private ImageView ivEventImage;
    private View weatherWrapper;
    private RecyclerView mRecyclerView;
    private ToggleButton mToggleUnits;

    /**
     * Start and end dates parsed from the last event row.
     */
    private Date dateFechaInicio;
    private Date dateFechaFin;

    
    /**
     * Built from assets in onAttach, so they exist before onCreateView sets them on the views.
     */
    private Typeface arial;
    private Typeface arialBold;

    /**
     * Projection for the event query. onLoadFinished finds each column by name with
     * getColumnIndexOrThrow, so dropping a name here makes that lookup throw.
     */
    private static final String[] COLS = new String[]{
            "event._id",
            "event_name",
            "event_start_date",
            "event_end_date",
            "event_description",
            "event_image_url",
            "location_name",
            "location_address",
            "location_latitude",
            "location_longitude",
    };

    /**
     * The arguments are read by both loaders: event_id as a string, and location_latitude,
     * location_longitude and location_id for the weather.
     */
    public static EventFragment newInstance(Bundle arguments) {
        EventFragment f = new EventFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Not attached to the container; the framework adds the returned view itself.
        View v = inflater.inflate(R.layout.event_details, container, false);
        TextView tvSummaryTitle = (TextView) v.findViewById(R.id.tv_event_summary_title);
        ivEventImage = (ImageView) v.findViewById(R.id.iv_event_image);
        tvEventName = (TextView) v.findViewById(R.id.tv_event_name);
        tvEventDate = (TextView) v.findViewById(R.id.tv_event_date);
        tvEventLocation = (TextView) v.findViewById(R.id.tv_event_location);
        tvEventAddress = (TextView) v.findViewById(R.id.tv_event_address);
        tvEventDescription = (TextView) v.findViewById(R.id.tv_event_description);
        weatherWrapper = v.findViewById(R.id.wrapper_weather);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_weather);
        mToggleUnits = (ToggleButton) v.findViewById(R.id.toggle_imperial);
        tvCurrentDegrees = (TextView) v.findViewById(R.id.tv_current_temperature_number);
        TextView tvCurrentDegreeUnits = (TextView) v.findViewById(R.id.tv_current_temperature_units);
        tvCurrentCity = (TextView) v.findViewById(R.id.tv_current_temperature_city);

        tvEventName.setTypeface(arialBold);
        tvEventDate.setTypeface(arial);
        tvEventLocation.setTypeface(arialBold);
        tvEventAddress.setTypeface(arial);
        tvSummaryTitle.setTypeface(arialBold);
        tvEventDescription.setTypeface(arial);
        tvCurrentDegrees.setTypeface(arial);
        tvCurrentDegreeUnits.setTypeface(arial);
        tvCurrentCity.setTypeface(arialBold);
        mToggleUnits.setTypeface(arial);

        // Forecast entries scroll horizontally, with a divider drawn between items.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getResources().getDrawable(R.drawable.weather_divider)));

        ImageButton ibMap = (ImageButton ) v.findViewById(R.id.ib_map);
        // Clicks go to onClick, which picks the map button out by its id.
        ibMap.setOnClickListener(this);

        // Missing location keys are read as 0.0 and 0 by Bundle's getters. forceLoad starts a load
        // even when initLoader hands back an existing loader; an event id that does not parse
        // gives no event loader, and so no load.
        Bundle bundle = getArguments();
        if ( bundle != null ){
            // Init Loaders
            getLoaderManager().initLoader(LOADER_WEATHER, bundle, weatherCallback).forceLoad();
            Loader<Cursor> eventLoader = getLoaderManager().initLoader(LOADER_EVENT, bundle, this);
            if (eventLoader != null) {
                eventLoader.forceLoad();
            }
        }

        // Checked means metric. This reads the adapter that the weather callback sets, and treats
        // item 0 as the current-day entry shown in the header. Before the weather loads, e.g. when
        // the view restores the toggle, there is no adapter yet: the load then follows the toggle.
        mToggleUnits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ){
                    tvCurrentDegreeUnits.setText(R.string.temperature_celsius);
                } else {
                    tvCurrentDegreeUnits.setText(R.string.temperature_farenheit);
                }

                WeatherAdapter weatherAdapter = (WeatherAdapter)mRecyclerView.getAdapter();
                if (weatherAdapter != null) {
                    weatherAdapter.setMetric(isChecked);
                    Weather weather = weatherAdapter.getItem(0);
                    setCurrentWeather(weather, isChecked);
                }
            }
        });

        return v;
    }

    /**
     * Raw callback type over a list result. Its loader gets the fragment arguments, whose location
     * keys WeatherLoader receives directly.
     */
    private LoaderManager.LoaderCallbacks weatherCallback = new LoaderManager.LoaderCallbacks<ArrayList<Weather>>() {

        @Override
        public Loader<ArrayList<Weather>> onCreateLoader(int i, Bundle bundle) {
            double latitude = bundle.getDouble("location_latitude");
            double longitude = bundle.getDouble("location_longitude");
            long locationId = bundle.getLong("location_id");
            return new WeatherLoader(mContext, latitude, longitude, locationId);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Weather>> loader, ArrayList<Weather> weather) {
            // A null or empty list hides the whole weather section. Otherwise the first entry
            // fills the header, in the unit the toggle shows (Celsius at first).
            if ( weather != null && weather.size()>0){
                Weather currentWeather = weather.get(0);
                setCurrentWeather(currentWeather, mToggleUnits.isChecked());
                WeatherAdapter weatherAdapter = new WeatherAdapter(mContext, weather);
                // The unit is set before the adapter is attached, so the first bind already uses
                // the toggle's state.
                weatherAdapter.setMetric(mToggleUnits.isChecked());
                mRecyclerView.setAdapter(weatherAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);
                weatherWrapper.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                weatherWrapper.setVisibility(View.GONE);
            }
        }

        // Nothing to release, since the list is held by the adapter and not by the loader.
        @Override
        public void onLoaderReset(Loader<ArrayList<Weather>> loader) {

        }
    };

    /**
     * Fills the header with the city and the day temperature, in Celsius when isMetric is true and
     * Fahrenheit otherwise. The weather must not be null; both callers pass the list's first
     * entry.
     */
    private void setCurrentWeather(Weather weather, boolean isMetric) {
        String currentCity = weather.getCityName();
        String currentDegrees = String.valueOf(isMetric ? weather.getDayCelsius() : weather.getDayFarenheit());
        tvCurrentCity.setText(currentCity);
        tvCurrentDegrees.setText(currentDegrees);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id){
            case LOADER_EVENT:
                // The id is read as a string and trimmed, so " 42 " parses to 42. A missing key
                // gives "" and, like "abc", throws NumberFormatException; the catch has no return
                // and falls through to default, which returns null.
                String mEventId = args.getString("event_id", "").trim();
                try {
                    long eventId = Long.parseLong(mEventId);
                    return new CursorLoader(mContext,
                            EventtoContract.Event.buildItemUri(eventId),
                            COLS,
                            null,
                            null,
                            "event._id ASC");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Only the first row is used; an empty cursor leaves the views as they were.
        if ( cursor.moveToFirst()){
            int nameIndex = cursor.getColumnIndexOrThrow("event_name");
            int startDateIndex = cursor.getColumnIndexOrThrow("event_start_date");
            int endDateIndex = cursor.getColumnIndexOrThrow("event_end_date");
            int eventDescriptionIndex = cursor.getColumnIndexOrThrow("event_description");
            int eventImageURLIndex = cursor.getColumnIndexOrThrow("event_image_url");
            // ... And location info
            int locationNameIndex = cursor.getColumnIndexOrThrow("location_name");
            int locationAddressIndex = cursor.getColumnIndexOrThrow("location_address");
            int locationLatitudeIndex = cursor.getColumnIndexOrThrow("location_latitude");
            int locationLongitudeIndex = cursor.getColumnIndexOrThrow("location_longitude");
            // Upper-cased with the default locale, as is the location name below.
            String eventName = cursor.getString(nameIndex).toUpperCase(Locale.getDefault());

            String strFechaInicio =  cursor.getString(startDateIndex);
            String strFechaFin =  cursor.getString(endDateIndex);
            // Stored dates are read in this form, e.g. "2015-10-03 09:00:00".
            SimpleDateFormat  formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String eventInicio;
            String eventFinal;
            String eventDate  = null;
		   /* Get Language App */
		    String Lang = Locale.getDefault().getLanguage();
            // For Spanish the whole date comes from one pattern, e.g. 2015-10-03 becomes "sábado
            // 03 de octubre de 2015". If the start fails to parse, the end is not parsed either
            // and both raw strings are shown; if only the end fails, the start is already
            // formatted.
            if (Lang.equals(C_ES)) {
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("EEEE dd 'de' MMMM 'de' yyyy", Locale.getDefault());

                try {
                    this.dateFechaInicio = formatoDelTexto.parse(strFechaInicio);
                    strFechaInicio = outputDateFormat.format(dateFechaInicio);

                    this.dateFechaFin = formatoDelTexto.parse(strFechaFin);
                    strFechaFin = outputDateFormat.format(dateFechaFin);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // from_date and to_date are joined with the dates with no spaces added here.
                eventDate = getString(R.string.from_date) + strFechaInicio + getString(R.string.to_date) + strFechaFin;
            }
            else
            {
                // Other languages get an English-style ordinal that SimpleDateFormat cannot
                // produce, so the date is built from its separate parts. If parsing fails, the raw
                // stored strings are shown instead.
                try {
                    // Both dates are parsed before any formatting, so a failure in either leaves
                    // both raw strings for the catch.
                    this.dateFechaInicio = formatoDelTexto.parse(strFechaInicio);
                    this.dateFechaFin = formatoDelTexto.parse(strFechaFin);

                    SimpleDateFormat outputDateFormatDAY_WEEK = new SimpleDateFormat("EEEE", Locale.getDefault());
                    SimpleDateFormat outputDateFormatMOUNT = new SimpleDateFormat("MMMM", Locale.getDefault());
                    // "d" gives the day without a leading zero, so 03 becomes "3", which parses to
                    // 3 for the suffix.
                    SimpleDateFormat outputDateFormatDAY = new SimpleDateFormat("d", Locale.getDefault());
                    SimpleDateFormat outputDateFormatYEAR = new SimpleDateFormat("yyyy", Locale.getDefault());

                    String Suffix = "";
                    String YEAR = outputDateFormatYEAR.format(dateFechaInicio);
                    String MONTH = outputDateFormatMOUNT.format(dateFechaInicio);
                    String DAY = outputDateFormatDAY.format(dateFechaInicio);

                    int startDayOfMonth = Integer.parseInt(DAY);

                    Suffix = getDayOfMonthSuffix(startDayOfMonth);

                    // Worked example in an English locale: 2015-10-03 gives "October 3rd", and
                    // then "Saturday, October 3rd, 2015".
                    MONTH =  MONTH + " " + DAY + Suffix;
                    String DAY_WEEK = outputDateFormatDAY_WEEK.format(dateFechaInicio);


                    eventInicio = DAY_WEEK + ", " + MONTH + ", " + YEAR;

                    YEAR = outputDateFormatYEAR.format(dateFechaFin);
                    MONTH = outputDateFormatMOUNT.format(dateFechaFin);
                    DAY = outputDateFormatDAY.format(dateFechaFin);

                    int endDayOfMonth = Integer.parseInt(DAY);

                    String Suffixf = getDayOfMonthSuffix(endDayOfMonth);

                    MONTH =  MONTH + " " + DAY + Suffixf;
                    DAY_WEEK = outputDateFormatDAY_WEEK.format(dateFechaFin);

                    eventFinal = DAY_WEEK + ", " + MONTH + ", " + YEAR;


                    eventDate = mContext.getString(R.string.from_date) + eventInicio + mContext.getString(R.string.to_date) + eventFinal;
                } catch (ParseException e) {
                    e.printStackTrace();
                    eventDate = mContext.getString(R.string.from_date) + strFechaInicio + mContext.getString(R.string.to_date) + strFechaFin;
                }
            }
            String eventLocation = cursor.getString(locationNameIndex).toUpperCase(Locale.getDefault());
            String eventAddress = cursor.getString(locationAddressIndex);
            // Kept in fields because proceedToMap runs later, from a click or a permission grant.
            mLatitude = cursor.getDouble(locationLatitudeIndex);
            mLongitude = cursor.getDouble(locationLongitudeIndex);
            String eventDescription = cursor.getString(eventDescriptionIndex);
            String eventImageURL = cursor.getString(eventImageURLIndex);

            tvEventName.setText(eventName);
            tvEventDate.setText(eventDate);
            tvEventLocation.setText(eventLocation);
            tvEventAddress.setText(eventAddress);
            tvEventDescription.setText(eventDescription);

            // Picasso shows the banner drawable while loading and the same drawable if the URL
            // fails.
            Picasso.with(mContext)
    				.load(eventImageURL)
    				.placeholder(R.drawable.defaul_banner_img)
    				.error(R.drawable.defaul_banner_img)
    				.into(ivEventImage);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Maps a day of month to its English ordinal ending: 1, 21 and 31 give "st"; 2 and 22 give
     * "nd"; 3 and 23 give "rd"; every other day, including 11, 12 and 13, gives "th", e.g. "11th".
     */
    private String getDayOfMonthSuffix(int Day) {

        String Suffix = "";
        switch (Day) {

            case 1:
                Suffix = C_ST;
                break;
            case 2:
                Suffix = C_ND;
                break;
            case 3:
                Suffix = C_RD;
                break;
            case 21:
                Suffix = C_ST;
                break;
            case 22:
                Suffix = C_ND;
                break;
            case 23:
                Suffix = C_RD;
                break;
            case 31:
                Suffix = C_ST;
                break;

            default:
                Suffix = C_TH;
                break;

        }

        return Suffix;
    }

    @Override
    public void onClick(View v) {
        // Only the map button is handled; other ids do nothing.
        switch (v.getId()){
            case R.id.ib_map:
                // With the permission held the map opens at once; otherwise the request shows the
                // rationale, and a grant comes back through onPermissionsGranted.
                if (EasyPermissions.hasPermissions(mContext, permissionLocation)) {
                    proceedToMap();
                } else {
                    // Do not have permissions, request them now
                    String rationale = getResources().getString(R.string.location_rationale);
                    EasyPermissions.requestPermissions(this, rationale,
                            REQUEST_CODE_LOCATION, permissionLocation);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what leads to onPermissionsGranted or
        // onPermissionsDenied being called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The single permission checked and requested for the map.
     */
    private String[] permissionLocation = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onPermissionsGranted(List<String> permissions) {
        // Opens the map once for each granted entry equal to fine location; the request asks for
        // only that one.
        for (int i=0; i<permissions.size();i++){
            if ( permissions.get(i).equals(Manifest.permission.ACCESS_FINE_LOCATION) ){
                proceedToMap();
            }
        }
    }

    private void proceedToMap() {
        // Name and address are read back from the views, so the map gets the upper-cased name as
        // shown, or the layout's text if the event has not loaded.
        String mEventName = tvEventName.getText().toString();
        String mEventAddress = tvEventAddress.getText().toString();

        // Extras carry the displayed name and address plus the stored coordinates.
        Intent intent = new Intent(mContext,MapFragmentActivity.class);
        intent.putExtra("event_name", mEventName);
        intent.putExtra("event_address", mEventAddress);
        intent.putExtra("event_latitude", mLatitude);
        intent.putExtra("event_longitude", mLongitude);
        startActivity(intent);
    }

    /**
     * A denial leaves the map closed and does nothing else.
     */
    @Override
    public void onPermissionsDenied(List<String> perms) {


    }

    /**
     * A null id is ignored. Only the event loader is restarted, so the weather section keeps the
     * location from the original arguments.
     */
    public void updateSummaryData(String mEventId) {
        if ( mEventId != null ){
            Bundle bundle = new Bundle();
            bundle.putString("event_id", mEventId);
            // Restart so the loader picks up the new event id; one that does not parse gives none
            Loader<Cursor> eventLoader = getLoaderManager().restartLoader(LOADER_EVENT, bundle, this);
            if (eventLoader != null) {
                eventLoader.forceLoad();
            }
        }
    }
}

/*
 * Builds one date-ordered itinerary for an event from flights, hotel stays and transportation
 * stored in separate tables. refreshItinerary clears the shared itineraryItems list and starts a
 * chain of four cursor loaders. Each one, when it finishes, converts its rows to ItineraryUtil
 * entries and starts the next: flights, hotel check-ins, transportation, then the same hotels
 * again as check-outs. The last step sorts the list by date and hands it to the adapter or shows
 * the empty message. Each hotel therefore appears twice, and removeItems lets any stage deliver
 * again without duplicating its entries.
 */
package org.lormetro.softmty.fragment.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.ItineraryAdapter;
import org.lormetro.softmty.util.FlightUtil;
import org.lormetro.softmty.util.HotelUtil;
import org.lormetro.softmty.util.ItineraryUtil;
import org.lormetro.softmty.util.TransportationUtil;

public class ItineraryListFragment extends ListFragment implements 
	LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Loader ids double as the steps of the chain in onLoadFinished; LOADER_HOTELS_REVERSE queries
	 * the same hotel rows as LOADER_HOTELS.
	 */
	private static final int LOADER_FLIGHTS = 0;
	private static final int LOADER_HOTELS = 1;
	private static final int LOADER_TRANSPORTATION = 2;
	private static final int LOADER_HOTELS_REVERSE = 3;

	private static final String[] COLS_FLIGHTS = new String[]
	{
	       "_id", "flight_airline", "flight_code", "flight_date", "flight_date", "fk_event_id", "flight_from",
	       "flight_from_time", "flight_number", "flight_to", "flight_to_time", "is_return"
	};
	
	private static final String[] COLS_HOTELS = new String[]
    {
       "_id", "hotel_address", "check_in_date", "check_out_date", "confirmation_number", "fk_event_id", 
       "hotel_name", "hotel_name", "observations", "hotel_phone"
    };
	
	private static final String[] COLS_TRANSPORTATION = new String[]
    {
        "_id", "fk_event_id", "transportation_date", "observations", "transportation_time",
        "transportation_from", "transportation_to"
    };
	
	private Context mContext;
	private ItineraryAdapter mItineraryAdapter;
	/**
	 * Accumulates entries from every loader until the last step sorts them; all four stages share
	 * it, and only refreshItinerary empties it whole.
	 */
	private ArrayList<ItineraryUtil> itineraryItems = new ArrayList<>();
	
	/**
	 * Cached in onActivityCreated for refreshItinerary; it must hold the "event_id" that
	 * onCreateLoader reads.
	 */
	private Bundle arguments;
	
	/**
	 * Arguments are set only when non-null; onCreateLoader expects them to carry "event_id".
	 */
	public static final ItineraryListFragment newInstance(Bundle arguments){
		ItineraryListFragment f = new ItineraryListFragment();
		if(arguments != null){
			f.setArguments(arguments);
		}
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		mContext = activity;
	}
	
	/**
	 * Restarts the whole chain from flights; clearing first means the next pass builds the list
	 * from scratch.
	 */
	public void refreshItinerary(){		
		itineraryItems.clear();
		getLoaderManager().restartLoader(LOADER_FLIGHTS, arguments, this).forceLoad();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mItineraryAdapter = new ItineraryAdapter(mContext, null);
		
		// Configure list view
		getListView().setCacheColorHint(0);
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        getListView().setDividerHeight(1);
        getListView().setSelector(android.R.color.transparent);
        getListView().setBackgroundResource(R.color.white);
        // This dimension replaces the 1-pixel divider height set a few lines above.
        getListView().setDividerHeight(mContext.getResources().getDimensionPixelSize(R.dimen.divider_height));
        setListAdapter(mItineraryAdapter);
        setListShown(false);
        
        arguments = getArguments();
        refreshItinerary();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		
		CursorLoader loader = null;
		String eventId = args.getString("event_id");
		// Bound as an argument instead of concatenated into the selection
		String[] selectionArgs = new String[] { String.valueOf(eventId) };
		
		// Every query filters by the same fk_event_id; only the table, projection and sort order
		// differ between ids, and an unknown id returns null.
		switch (loaderId){
		// For example, "12:15 AM" sorts as (AM, 0), before "01:00 AM" as (AM, 1), and both come
		// before "09:30 PM" as (PM, 9), since "AM" is less than "PM" as text.
		case LOADER_FLIGHTS:
			// Times are stored as "hh:mm a" text, so they sort by the AM/PM marker, then by the hour
			// with 12 as 0, then as text.
			loader = new CursorLoader(mContext,
					EventtoContract.Flight.CONTENT_URI, COLS_FLIGHTS,
					"fk_event_id = ?", selectionArgs,
					"flight.flight_date ASC, substr(flight.flight_from_time, 7) ASC, substr(flight.flight_from_time, 1, 2) % 12 ASC, flight.flight_from_time ASC");
			break;
		case LOADER_HOTELS:
			loader = new CursorLoader(mContext,
					EventtoContract.Hotel.CONTENT_URI, COLS_HOTELS,
					"fk_event_id = ?", selectionArgs,
					"hotel.check_in_date ASC");
			break;
		// Same time ordering as for flights, applied within each transportation_date.
		case LOADER_TRANSPORTATION:
			loader = new CursorLoader(mContext,
					EventtoContract.Transportation.CONTENT_URI, COLS_TRANSPORTATION,
					"fk_event_id = ?", selectionArgs,
					"transportation.transportation_date ASC, substr(transportation.transportation_time, 7) ASC, substr(transportation.transportation_time, 1, 2) % 12 ASC, transportation.transportation_time ASC");
			break;
		case LOADER_HOTELS_REVERSE:
			loader = new CursorLoader(mContext,
					EventtoContract.Hotel.CONTENT_URI, COLS_HOTELS,
					"fk_event_id = ?", selectionArgs,
					"hotel.check_out_date ASC");
			break;
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Each step adds its entries and then starts the next loader, so the chain runs strictly
		// in order and only the last step touches the adapter.
		switch (loader.getId()) {
		case LOADER_FLIGHTS:
			addFlightData(cursor);
			getLoaderManager().restartLoader(LOADER_HOTELS, getArguments(), this).forceLoad();
			break;
		case LOADER_HOTELS:
			addHotelData(cursor, true);
			getLoaderManager().restartLoader(LOADER_TRANSPORTATION, getArguments(), this).forceLoad();
			break;
		case LOADER_TRANSPORTATION:
			addTransportationData(cursor);
			getLoaderManager().restartLoader(LOADER_HOTELS_REVERSE, getArguments(), this).forceLoad();
			break;
		case LOADER_HOTELS_REVERSE:
			addHotelData(cursor, false);
			
			// Collections.sort is stable, so after a full chain, entries with the same date keep
			// the order flights, check-ins, transportation, check-outs.
			Collections.sort(itineraryItems, new DateComparator());
			
			// With no entries the adapter is left as it is and the empty view shows the
			// no-itinerary message in its color. The list is shown in both branches, so the
			// progress indicator set in onActivityCreated goes away even for an empty itinerary.
			if(itineraryItems != null && itineraryItems.size() > 0){
				mItineraryAdapter.swapData(itineraryItems);
			}else{
				setEmptyText(getString(R.string.no_itinerary));
		        TextView empty = (TextView) getListView().getEmptyView();
		        empty.setTextColor(getResources().getColor(R.color.list_color_empty_itinerary));
			}
			
			//The list should now be shown.
	        if (isResumed()) {
	            setListShown(true);
	        } else {
	            setListShownNoAnimation(true);
	        }
	        
			break;
		}
	}

	/**
	 * Called when the loaders are reset; the adapter drops its data.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mItineraryAdapter.swapData(null);
	}
	
	/**
	 * Replaces the flight entries with one entry per row. A null or empty cursor leaves none.
	 */
	private void addFlightData(Cursor cursor){
		removeItems(FlightUtil.class, false);
		
		if(cursor != null && cursor.moveToFirst()){
			
			while (!cursor.isAfterLast()){
				
				int flightCodeIndex = cursor.getColumnIndexOrThrow("flight_code");
				int flightDateIndex = cursor.getColumnIndexOrThrow("flight_date");
				int flightAirlineIndex = cursor.getColumnIndexOrThrow("flight_airline");
				int flightNumberIndex = cursor.getColumnIndexOrThrow("flight_number");
				int flightFromIndex = cursor.getColumnIndexOrThrow("flight_from");
				int flightFromTimeIndex = cursor.getColumnIndexOrThrow("flight_from_time");
				int flightToIndex = cursor.getColumnIndexOrThrow("flight_to");
				int flightToTimeIndex = cursor.getColumnIndexOrThrow("flight_to_time");
				int flightTypeIndex = cursor.getColumnIndexOrThrow("is_return");
				
				String mCode = cursor.getString(flightCodeIndex);
				long mDate = cursor.getLong(flightDateIndex);
				String mAirline = cursor.getString(flightAirlineIndex);
				String mFlightNumber = cursor.getString(flightNumberIndex);
				String mFlightFrom = cursor.getString(flightFromIndex);
				String mFlightFromTime = cursor.getString(flightFromTimeIndex);
				String mFlightTo = cursor.getString(flightToIndex);
				String mFlightToTime = cursor.getString(flightToTimeIndex);
				// Only the value 1 makes the FlightUtil a return flight; 0 or any other value does
				// not.
				int returnInt = cursor.getInt(flightTypeIndex);
				
				FlightUtil flight = new FlightUtil(mCode, mDate, mAirline, mFlightNumber, mFlightFrom, mFlightFromTime, mFlightTo, mFlightToTime, returnInt == 1);
				
				itineraryItems.add(flight);
				cursor.moveToNext();
			}
		}
	}
	
	/**
	 * Converts hotel rows into entries tagged as check-ins (mIsCheckIn true) or check-outs
	 * (false). It first drops only the entries with the same tag, so the two hotel stages of the
	 * chain do not erase each other's entries.
	 */
	private void addHotelData(Cursor cursor, boolean mIsCheckIn){
		removeItems(HotelUtil.class, mIsCheckIn);
		
		if(cursor != null && cursor.moveToFirst()){
			
			while (!cursor.isAfterLast()){
				
				int hotelNameIndex = cursor.getColumnIndexOrThrow("hotel_name");
				int hotelAddressIndex = cursor.getColumnIndexOrThrow("hotel_address");
				int hotelPhoneIndex = cursor.getColumnIndexOrThrow("hotel_phone");
				int hotelCheckInIndex = cursor.getColumnIndexOrThrow("check_in_date");
				int hotelCheckOutIndex = cursor.getColumnIndexOrThrow("check_out_date");
				int hotelConfirmationIndex = cursor.getColumnIndexOrThrow("confirmation_number");
				int hotelObservationsIndex = cursor.getColumnIndexOrThrow("observations");
				
				String mName = cursor.getString(hotelNameIndex);
				String mAddress = cursor.getString(hotelAddressIndex);
				String mPhone = cursor.getString(hotelPhoneIndex);				
				long mCheckInDate = cursor.getLong(hotelCheckInIndex);				
				long mCheckOutDate = cursor.getLong(hotelCheckOutIndex);				
				String mConfirmationNumber = cursor.getString(hotelConfirmationIndex);
				String mObservations = cursor.getString(hotelObservationsIndex);
				
				HotelUtil hotel = new HotelUtil(mName, mAddress, mPhone, mCheckInDate, mCheckOutDate, mConfirmationNumber, mObservations, mIsCheckIn);
				
				itineraryItems.add(hotel);	
				cursor.moveToNext();
			}
		}
	}
	
	/**
	 * Converts transportation rows into entries, replacing those a previous delivery added; the
	 * time stays as text alongside the numeric date.
	 */
	private void addTransportationData(Cursor cursor){
		removeItems(TransportationUtil.class, false);
		
		if(cursor != null && cursor.moveToFirst()){
			
			while (!cursor.isAfterLast()){
				
				int dateIndex = cursor.getColumnIndexOrThrow("transportation_date");
				int timeIndex = cursor.getColumnIndexOrThrow("transportation_time");				
				int transportFromIndex = cursor.getColumnIndexOrThrow("transportation_from");
				int transportToIndex = cursor.getColumnIndexOrThrow("transportation_to");				
				int observationsIndex = cursor.getColumnIndexOrThrow("observations");
				
				long mDate = cursor.getLong(dateIndex);
				String mTime = cursor.getString(timeIndex);
				String mTransportFrom = cursor.getString(transportFromIndex);							
				String mTransportTo = cursor.getString(transportToIndex);	
				String mObservations = cursor.getString(observationsIndex);
				
				TransportationUtil transport = new TransportationUtil(mDate, mTime, mTransportFrom, mTransportTo, mObservations);				
				itineraryItems.add(transport);
				cursor.moveToNext();
			}
		}
	}
	
	/**
	 * Drops the entries one loader added before (for hotels, only its check-ins or check-outs), so
	 * a loader that delivers again, after a content change or when the screen starts again,
	 * replaces its rows instead of adding them twice.
	 */
	private void removeItems(Class<? extends ItineraryUtil> kind, boolean isCheckIn){
		Iterator<ItineraryUtil> it = itineraryItems.iterator();
		while (it.hasNext()){
			ItineraryUtil item = it.next();
			// For example, removeItems(HotelUtil.class, false) keeps a check-in hotel entry and
			// drops the check-out ones, while removeItems(FlightUtil.class, false) drops every
			// flight entry whatever the flag.
			if(kind.isInstance(item) && (!(item instanceof HotelUtil) || ((HotelUtil) item).isCheckIn() == isCheckIn)){
				it.remove();
			}
		}
	}
	
	/**
	 * Orders entries by ascending getDate. Comparing instead of subtracting keeps the result
	 * correct for dates whose difference does not fit in an int; for example, 5 against 3 gives 1,
	 * and equal dates give 0.
	 */
	private class DateComparator implements Comparator<ItineraryUtil> {
		
		@Override
		public int compare(ItineraryUtil lhs, ItineraryUtil rhs) {

			long date1 = lhs.getDate();
			long date2 = rhs.getDate();

			return date1 > date2 ? 1 : date1 == date2 ? 0: -1;
		}
	}
}

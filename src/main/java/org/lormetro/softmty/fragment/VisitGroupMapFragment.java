/*
 * Plots one visit group's client visits on the map that BaseMapLocationFragment provides, and
 * opens a visit's details when its info window is tapped. onAttach reads the group id, group name
 * and event id from the arguments and sets the route style and top margin. When the base class
 * reports the map through mapAdded, the fragment installs its info window adapter and listeners
 * and restarts the cursor loader. onLoadFinished turns each row with a name and address into a
 * numbered marker whose title encodes the visit id, then moves the camera to fit those markers; a
 * click on an info window decodes that id to start MarketVisitDetailsActivity.
 */
package org.lormetro.softmty.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.ui.MarketVisitDetailsActivity;

public class VisitGroupMapFragment extends BaseMapLocationFragment implements 
GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowCloseListener, 
LoaderManager.LoaderCallbacks<Cursor> {
	
	private Context mContext;
	
	/**
	 * Filters the loader query to this group's visits.
	 */
	private long mGroupId;
	/**
	 * mGroupName and mEventId are only passed on as extras when a visit's details are opened.
	 */
	private String mGroupName;
	
	private String mEventId;
	
	/**
	 * The projection names table-qualified columns, but onLoadFinished looks them up by their bare
	 * names such as "client_visit_id" and "orden".
	 */
	private static final String[] VISIT_COLS = new String[] {
		
		"client_visits._id",
		"client_visits.client_visit_id",
		"client_visits.client_visit_name", 
		"client_visits.client_visit_address", 
		"client_visits.client_visit_latitude", 
		"client_visits.client_visit_longitude", 
		"orden"
	};
	
	/**
	 * The keys written here must match those read in onAttach.
	 */
	public static final Fragment newInstance(long groupId, String groupName, String eventId)
	{
		Fragment f = new VisitGroupMapFragment();
		
		Bundle arguments = new Bundle();
		
		arguments.putString("group_name", groupName);
		arguments.putLong("group_id", groupId);
		arguments.putString("event_id", eventId);
		
		f.setArguments(arguments);
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mContext = activity;
		
		setRouteColors(R.color.map_event_name, false);
		setRouteWidth(8);
		
		// Arguments are read unconditionally, so the fragment must be created through newInstance.
		Bundle arguments = getArguments();
		
		mGroupId = arguments.getLong("group_id");
		mGroupName = arguments.getString("group_name");
		
		mEventId = arguments.getString("event_id");
		
		setTopMargin(getResources().getDimensionPixelSize(R.dimen.dimen_20dp));
	}
	
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		LatLng latLng = marker.getPosition();
		// Shows the base class's button for the tapped marker's coordinates; onInfoWindowClose
		// hides it again.
		showUberButton(latLng.latitude, latLng.longitude);
		
		marker.showInfoWindow();
		
		// Returning false lets the map run its default marker handling as well.
		return false;
	}
	
	/**
	 * Overridden with an empty body, so this fragment draws no pin of its own here.
	 */
	@Override
	public void drawMyPin()
	{
		
	}
	
	@Override
	public void mapAdded(GoogleMap googleMap)
	{
		super.mapAdded(googleMap);
		
		googleMap.setInfoWindowAdapter(new EventtoInfoWindowAdapter());
		
		googleMap.setOnInfoWindowClickListener(this);
		googleMap.setOnInfoWindowCloseListener(this);
		
		// Loading starts only once the map exists, because onLoadFinished adds markers to
		// googleMapInternal; restartLoader drops any earlier loader with id 0 and forceLoad starts
		// the query at once.
		getLoaderManager().restartLoader(0, null, this).forceLoad();
	}
	
	/**
	 * Draws the order number on the store pin drawable, adds the marker, and returns its position
	 * so the caller can widen the camera bounds.
	 */
	private LatLng addMarker(long visitId, int order, double latitude, double longitude, String title, String location)
	{
		IconGenerator mGenerator = new IconGenerator(mContext);
		mGenerator.setTextAppearance(R.style.MapIconStyle);
		
		mGenerator.setBackground(
			getResources().getDrawable(R.drawable.visit_merc_tienda_pin));
		
		mGenerator.setTextAppearance(R.style.IconTextAppeareance);
		
		Bitmap icon = mGenerator.makeIcon(String.valueOf(order));
		
		LatLng latLng = new LatLng(latitude, longitude);
        
        MarkerOptions options = new MarkerOptions()
        	.position(latLng);
        
        options.icon(BitmapDescriptorFactory.fromBitmap(icon));
		
		// The visit id travels in the title as "<id>#<name>"
		options.title(buildMarkerTitle(visitId, title));
		options.snippet(location);
		
		googleMapInternal.addMarker(options);
		
		return latLng;
	}
	
	/**
	 * For example, id 42 and name "Store A" give the title "42#Store A".
	 */
	private String buildMarkerTitle(long visitId, String title)
	{
		return visitId + "#" + title;
	}
	
	/**
	 * Keeps everything after the first "#", so "42#Store A" yields "Store A"; the numeric id holds
	 * no "#", so a "#" inside the name survives.
	 */
	private String getMarkerTitle(String title)
	{
		return title.substring(
			title.indexOf("#") + 1);
	}
	
	/**
	 * Parses the part before the first "#", so "42#Store A" yields 42; it relies on the title
	 * having been built by buildMarkerTitle.
	 */
	private long getMarkerVisitId(String title)
	{
		String visitIdStr = title.substring(0, title.indexOf("#"));
		
		return Long.valueOf(visitIdStr);
	}
	
	@Override
	public void pinsAdded()
	{
		
	}
	
	@Override
	public void updateUI()
	{
		
	}
	
	/**
	 * Builds the whole info window in getInfoWindow; because that returns a view, the map does not
	 * use getInfoContents. The fonts load when mapAdded creates the adapter, after onAttach has
	 * set mContext.
	 */
	protected class EventtoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		
		private Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		private Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
		
		EventtoInfoWindowAdapter()
		{
			
		}
		
		@Override
		public View getInfoContents(Marker marker)
		{
			return null;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getInfoWindow(Marker marker)
		{
			// Inflated with no parent because the map draws the returned view itself instead of
			// attaching it to a hierarchy.
			View v = getActivity()
					.getLayoutInflater()
					.inflate(R.layout.info_window_teams, null);
			
			TextView tvEventName = (TextView) v.findViewById(R.id.tv_event_name);
			// Removes the "<id>#" prefix so only the visit name is shown.
			tvEventName.setText(getMarkerTitle(marker.getTitle()));
			tvEventName.setTypeface(arialBold);
			
			TextView tvEventLocation = (TextView) v.findViewById(R.id.tv_event_location);
			tvEventLocation.setText(marker.getSnippet());
			tvEventLocation.setTypeface(arial);
			
			return v;
		}
		
	}

	@Override
	public void onInfoWindowClose(Marker marker)
	{
		hideUberButton();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The numeric group id is put straight into the selection, and rows are sorted by the
		// visit order in ascending order.
		String WHERE = "group_id = " + mGroupId;
		
		return new CursorLoader(mContext, EventtoContract.ClientVisit.CONTENT_URI, VISIT_COLS,
				WHERE, null, "visit_merger.orden ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		if(data != null)
		{
			// An empty cursor fails moveToFirst, so no markers are added and the camera stays
			// where it is.
			if(data.moveToFirst())
			{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				boolean hasPoints = false;
				
				for(; !data.isAfterLast(); data.moveToNext())
				{
					int visitIdIndex = data.getColumnIndexOrThrow("client_visit_id");
					
					int visitNameIndex = data.getColumnIndexOrThrow("client_visit_name");
					int visitAddressIndex = data.getColumnIndexOrThrow("client_visit_address");
					int visitLatitudeIndex = data.getColumnIndexOrThrow("client_visit_latitude");
					int visitLongitudeIndex = data.getColumnIndexOrThrow("client_visit_longitude");
					
					int visitOrderIndex = data.getColumnIndexOrThrow("orden");
					
					String visitName = data.getString(visitNameIndex);
					String visitAddress = data.getString(visitAddressIndex);
					
					double visitLatitude = data.getDouble(visitLatitudeIndex);
					double visitLongitude = data.getDouble(visitLongitudeIndex);
					
					int visitOrder = data.getInt(visitOrderIndex);
					
					long visitId = data.getLong(visitIdIndex);
					
					// Rows missing a name or address get no marker and are left out of the camera
					// bounds.
					if(visitName != null && visitName.length() > 0 && 
							visitAddress != null && visitAddress.length() > 0)
					{
						// The stored order is shown one-based, so an "orden" of 0 draws "1" on the
						// pin.
						LatLng latLng = addMarker(visitId, visitOrder + 1, 
								visitLatitude, visitLongitude, visitName, visitAddress);
						
						builder.include(latLng);
						hasPoints = true;
					}
				}
				
				// Building bounds without any point throws
				if(hasPoints)
				{
					LatLngBounds bounds = builder.build();
					
					// Keeps markers from touching the map edge; the dimension is converted to
					// pixels as newLatLngBounds expects.
					int padding = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
					
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					
					googleMapInternal.animateCamera(cu);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		
	}

	@Override
	public void onLocationPermissionDenied()
	{
		// Without location permission the hosting activity is closed.
		getActivity().finish();
	}

	@Override
	public void onLocationPermissionGranted()
	{
		
	}
	
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// The visit id is recovered from the title prefix added by buildMarkerTitle.
		long visitId = getMarkerVisitId(marker.getTitle());
		
		// Passes the decoded visit id along with the group name and event id received in
		// newInstance.
		Bundle extras = new Bundle();
		extras.putLong("client_visit_id", visitId);
		extras.putString("group_name", mGroupName);
		extras.putString("event_id", mEventId);
		
		Intent marketDetails = new Intent(mContext, MarketVisitDetailsActivity.class);
		marketDetails.putExtras(extras);
		
		startActivity(marketDetails);
	}
}

/*
 * Shows one event as a single custom pin on a Google map and lets the user act on it from its info
 * window. newInstance packs the event's coordinates and names into the arguments, and drawMyPin or
 * mapAdded reads them back, builds the marker and stores the coordinates in mLatitude and
 * mLongitude. Those stored coordinates are then used by the info window adapter (showUberButton)
 * and the info window click (onTraceRouteToDestiny), so the pin must be drawn before either runs.
 * Closing the info window calls hideUberButton.
 */
package org.lormetro.softmty.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.lormetro.softmty.R;

public class MapFragment extends BaseMapLocationFragment implements GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnInfoWindowCloseListener {

	/**
	 * Set in onAttach and read when EventtoInfoWindowAdapter loads its fonts, so the fragment must
	 * be attached before mapAdded builds the adapter.
	 */
	private Context mContext;

	/**
	 * Shared by the pin, the info window and the route action so that all of them point at the
	 * same event.
	 */
	private double mLatitude;
	private double mLongitude;

	public MapFragment() {
	}

	/**
	 * The keys written here must match the ones read in drawMyPin and mapAdded; Bundle.getDouble
	 * returns 0.0 for a missing key.
	 */
	public static final Fragment newInstance(String eventName, String location, double latitude, double longitude) {
		MapFragment f = new MapFragment();
		// Pasamos la información del evento para mostrarlo en el Info Window
		Bundle bundle = new Bundle();
		bundle.putDouble("location_latitude", latitude);
		bundle.putDouble("location_longitude", longitude);
		bundle.putString("event_name", eventName);
		bundle.putString("location_name", location);

		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Route colour and width are set on attach, before any map callback can trace a route.
		setRouteColors(R.color.map_route_color, false);
		setRouteWidth(8f);
	}

	@Override
	public void pinsAdded() {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning false also lets the map run its default marker handling, such as moving the
		// camera to the marker.
		return false;
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void onLocationPermissionGranted() {
	}

	@Override
	public void onLocationPermissionDenied() {
		// The map is not shown without location permission, so denial closes the whole host
		// activity.
		getActivity().finish();
	}

	/**
	 * Obtenemos los datos del evento que nos llegan con los argumentos y
	 * dibujamos solo ese pin.
	 */
	@Override
	public void drawMyPin() {
		// Needs the arguments set by newInstance; with no arguments, getArguments returns null and
		// the next line fails.
		Bundle bundle = getArguments();

		mLatitude = bundle.getDouble("location_latitude");
		mLongitude = bundle.getDouble("location_longitude");
		String eventName = bundle.getString("event_name");
		String eventLocation = bundle.getString("location_name");

		LatLng placeLatLng = new LatLng(mLatitude, mLongitude);
		MarkerOptions markerOptions = new MarkerOptions().position(placeLatLng);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.res_ubicacion_img));
		markerOptions.title(eventName);
		markerOptions.snippet(eventLocation);

		googleMapInternal.addMarker(markerOptions);
	}

	@Override
	public void mapAdded(GoogleMap map) {
		// Registered before the marker is added, so the first info window already uses the custom
		// layout and the listeners.
		map.setInfoWindowAdapter(new EventtoInfoWindowAdapter());
		map.setOnInfoWindowClickListener(this);
		map.setOnInfoWindowCloseListener(this);

		/**
		 * Obtenemos los datos del evento que nos llegan con los argumentos y
		 * dibujamos solo ese pin.
		 */
		Bundle bundle = getArguments();

		mLatitude = bundle.getDouble("location_latitude");
		mLongitude = bundle.getDouble("location_longitude");
		String eventName = bundle.getString("event_name");
		String eventLocation = bundle.getString("location_name");

		LatLng placeLatLng = new LatLng(mLatitude, mLongitude);
		MarkerOptions markerOptions = new MarkerOptions().position(placeLatLng);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.res_ubicacion_img));
		markerOptions.title(eventName);
		markerOptions.snippet(eventLocation);

		map.addMarker(markerOptions);

		// Centers the camera on the same coordinates that were stored for the info window and
		// route actions.
		animateToLocation(mLatitude, mLongitude);
	}

	protected class EventtoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Both fonts load once, when the adapter is built, and are reused for every info window.
		 */
		private Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		private Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/ArialBold.ttf");

		EventtoInfoWindowAdapter() {
		}

		@Override
		@SuppressLint("InflateParams")
		public View getInfoWindow(Marker marker) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Inflated with no parent because the map draws the returned view itself; the lint
			// warning is suppressed for this reason.
			View view = inflater.inflate(R.layout.info_window, null);

			TextView tvEventName = (TextView) view.findViewById(R.id.tv_event_name);
			tvEventName.setText(marker.getTitle());
			tvEventName.setTypeface(arialBold);

			TextView tvEventLocation = (TextView) view.findViewById(R.id.tv_event_location);
			tvEventLocation.setText(marker.getSnippet());
			tvEventLocation.setTypeface(arial);

			// Each time the window is built, showUberButton is called with the stored event
			// coordinates, not the marker's own position.
			showUberButton(mLatitude, mLongitude);

			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Never used, because getInfoWindow always returns a full view and the map only asks
			// for contents when that is null.
			return null;
		}
	}

	@Override
	public void onInfoWindowClose(Marker marker) {
		hideUberButton();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A tap on the info window traces a route to the stored event location.
		onTraceRouteToDestiny(mLatitude, mLongitude);
	}
}

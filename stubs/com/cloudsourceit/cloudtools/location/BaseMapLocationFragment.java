// Stand-in for cloudtools' com.cloudsourceit.cloudtools.location.BaseMapLocationFragment (the
// maker's own library, not served here), written from its subclasses in the app
// (fragment/BaseMapLocationFragment, MapFragment, VisitGroupMapFragment).
package com.cloudsourceit.cloudtools.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A support fragment holding a map. The subclass puts {@link #supportMapfragment} in its view and
 * hands this fragment to getMapAsync; {@link #onMapReady} then keeps the map, calls mapAdded,
 * drawMyPin and pinsAdded, and asks for the fine location permission: granted calls
 * onLocationPermissionGranted and updateUI, denied calls onLocationPermissionDenied.
 */
public abstract class BaseMapLocationFragment extends Fragment implements GoogleMap.OnMarkerClickListener {

    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final float LOCATION_ZOOM = 15f;

    protected Context mContext;
    protected GoogleMap googleMapInternal;
    protected SupportMapFragment supportMapfragment;
    /** Read by the subclass when it makes the map fragment. */
    protected boolean mEnableLiteMode;

    private int mRouteColor = 0xff0000ff;
    private boolean mRouteColorIsValue = true;
    private float mRouteWidth = 10f;
    private Polyline mRoute;

    /** The map is ready: its markers and listeners can be set. */
    public abstract void mapAdded(GoogleMap map);

    /** Draws the subclass's own pin(s) on googleMapInternal. */
    public abstract void drawMyPin();

    /** Called after mapAdded and drawMyPin. */
    public abstract void pinsAdded();

    /** Called once the location is known to be allowed. */
    public abstract void updateUI();

    public abstract void onLocationPermissionGranted();

    public abstract void onLocationPermissionDenied();

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    public void onMapReady(GoogleMap map) {
        googleMapInternal = map;
        map.setOnMarkerClickListener(this);
        mapAdded(map);
        drawMyPin();
        pinsAdded();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted();
        } else {
            onLocationPermissionDenied();
        }
    }

    private void locationPermissionGranted() {
        if (googleMapInternal != null) {
            googleMapInternal.setMyLocationEnabled(true);
        }
        onLocationPermissionGranted();
        updateUI();
    }

    /**
     * The route colour. When isColorValue is false, color is a colour resource id (as both
     * subclasses pass); when true, it is the colour itself.
     */
    public void setRouteColors(int color, boolean isColorValue) {
        mRouteColor = color;
        mRouteColorIsValue = isColorValue;
    }

    public void setRouteWidth(float width) {
        mRouteWidth = width;
    }

    /** Moves the camera to the point at street zoom. */
    public void animateToLocation(double latitude, double longitude) {
        googleMapInternal.animateCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), LOCATION_ZOOM));
    }

    /**
     * Draws the route as a straight line from the device's last known location to the point,
     * replacing the previous route, and fits the camera to it. Nothing is drawn while the location
     * is unknown (no permission, or no provider has a fix yet).
     */
    public void onTraceRouteToDestiny(double latitude, double longitude) {
        Location origin = getLastKnownLocation();
        if (googleMapInternal == null || origin == null) {
            return;
        }
        if (mRoute != null) {
            mRoute.remove();
        }
        LatLng from = new LatLng(origin.getLatitude(), origin.getLongitude());
        LatLng to = new LatLng(latitude, longitude);
        int color = mRouteColorIsValue ? mRouteColor : ContextCompat.getColor(mContext, mRouteColor);
        mRoute = googleMapInternal.addPolyline(new PolylineOptions()
                .add(from, to)
                .color(color)
                .width(mRouteWidth));
        googleMapInternal.animateCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds.Builder().include(from).include(to).build(), 0));
    }

    private Location getLastKnownLocation() {
        if (mContext == null || ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}

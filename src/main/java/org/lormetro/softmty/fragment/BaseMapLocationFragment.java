/*
 * Adds a ride request button and adjustable map padding on top of the inherited location map
 * fragment. The four margins are kept here and applied as map padding when mapAdded runs and again
 * when the button is hidden. Showing the button replaces the bottom padding with the button's
 * height plus a fixed dimension. onCreateView must run before showUberButton or hideUberButton,
 * since both use the button it looks up, and both also use the inherited googleMapInternal, which
 * must already be set.
 */
package org.lormetro.softmty.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.uber.sdk.android.rides.RequestButton;
import com.uber.sdk.android.rides.RideParameters;

import org.lormetro.softmty.R;

public abstract class BaseMapLocationFragment extends com.cloudsourceit.cloudtools.location.BaseMapLocationFragment implements OnMapReadyCallback {
    /**
     * Padding in pixels for the matching map edge, read by mapAdded and hideUberButton; a setter
     * only stores the value and does not repad a map that is already shown.
     */
    private int bottomMargin;
    private int topMargin;
    private int leftMargin;
    private int rightMargin;

    private RequestButton btnRideUber;

    public int getBottomMargin() {
        return bottomMargin;
    }
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }
    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_layout, container, false);

        FragmentManager fm = getChildFragmentManager();
        // A map already held by the child manager under this tag is reused, and then no new map,
        // no async callback and no transaction are made.
        supportMapfragment = (SupportMapFragment) fm.findFragmentByTag("fragment_location_map");
        if (supportMapfragment == null) {
            // Lite mode is chosen only when the map fragment is first created; a reused one keeps
            // its own options.
            if (mEnableLiteMode) {
                GoogleMapOptions opts = new GoogleMapOptions().liteMode(true);
                supportMapfragment = SupportMapFragment.newInstance(opts);
            } else {
                supportMapfragment = SupportMapFragment.newInstance();
            }
            // Registers this fragment for the map-ready callback before the transaction puts the
            // map into frame_fragment.
            supportMapfragment.getMapAsync(this);
            fm.beginTransaction().add(R.id.frame_fragment, supportMapfragment).commit();
        }
        btnRideUber = (RequestButton) v.findViewById(R.id.btn_ride_uber);
        return v;
    }

    /**
     * Coordinates are narrowed to float. The bottom padding uses the button's height at call time,
     * which is 0 if the button has not been laid out yet.
     */
    public void showUberButton(double latitude, double longitude) {
        RideParameters rideParams = new RideParameters.Builder()
                .setDropoffLocation(
                        (float) latitude, (float) longitude,
                        null, null)
                .build();
        btnRideUber.setRideParameters(rideParams);
        btnRideUber.setVisibility(View.VISIBLE);
        googleMapInternal.setPadding(leftMargin, topMargin, rightMargin,
                btnRideUber.getHeight() + mContext.getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
    }

    public void hideUberButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout; the bottom padding
        // returns to bottomMargin.
        btnRideUber.setVisibility(View.INVISIBLE);
        googleMapInternal.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Override of the inherited hook; applies the four stored margins as padding to the map it is
     * given.
     */
    @Override
    public void mapAdded(GoogleMap map) {
        map.setPadding(getLeftMargin(), getTopMargin(), getRightMargin(), getBottomMargin());
    }
}

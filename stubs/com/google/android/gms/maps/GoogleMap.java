// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps before
// AndroidX is not served here). No tiles are drawn: it keeps the markers, lines, camera, padding,
// listeners and info window adapter that the app sets, shows the info window view of the marker
// whose window is open inside the SupportMapFragment's view, and dispatches marker and info window
// clicks. clickMarker, clickInfoWindow and clickMap play a user's taps (tapping the shown info
// window view or the map view does the same).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        /** True when the listener handled the click; false lets the map also do its default. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** A view for the whole window, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        /** A view for the window's contents inside the default frame, or null for the default. */
        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private final int[] padding = new int[4];
    private boolean myLocationEnabled;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;

    private FrameLayout mapView;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private FrameLayout infoWindowFrame;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** The camera jumps at once: there is no animation to wait for. */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double span = Math.max(b.northeast.latitude - b.southwest.latitude,
                    b.northeast.longitude - b.southwest.longitude);
            float zoom = span > 0
                    ? (float) Math.min(21, Math.log(360 / span) / Math.log(2))
                    : cameraPosition.zoom;
            cameraPosition = new CameraPosition(b.getCenter(), zoom);
        } else {
            cameraPosition = new CameraPosition(update.target,
                    Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        if (infoWindowFrame != null) {
            infoWindowFrame.setLayoutParams(infoWindowLayoutParams());
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    // ---- What a test reads and the taps it plays ----

    /** The markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The lines added and not removed, in order. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Left, top, right and bottom padding last set. */
    public int[] getPadding() {
        return padding.clone();
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /**
     * The view the adapter (or the default window) gave for the open info window, or null. It is
     * shown inside the map view once the SupportMapFragment has its view.
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * A tap on a marker: the marker click listener first; unless it returns true, the camera moves
     * to the marker and its info window opens (when it has a title or snippet).
     */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
        if (infoWindowMarker != marker
                && (marker.getTitle() != null || marker.getSnippet() != null)) {
            showInfoWindow(marker);
        }
    }

    /** A tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from markers: closes the open info window. */
    public void clickMap() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
    }

    // ---- Marker and Polyline call these ----

    /** Opens the marker's window (closing another one first) and asks the adapter for its view. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            hideInfoWindow(infoWindowMarker);
        }
        infoWindowMarker = marker;
        renderInfoWindow();
    }

    /** Closes the marker's window if it is the open one, and tells the close listener. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker != marker) {
            return;
        }
        removeInfoWindowFrame();
        infoWindowMarker = null;
        infoWindowView = null;
        if (onInfoWindowCloseListener != null) {
            onInfoWindowCloseListener.onInfoWindowClose(marker);
        }
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    // ---- SupportMapFragment calls these ----

    void attachView(FrameLayout view) {
        mapView = view;
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMap();
            }
        });
        if (infoWindowMarker != null) {
            renderInfoWindow();
        }
    }

    void detachView() {
        removeInfoWindowFrame();
        mapView = null;
    }

    private void renderInfoWindow() {
        removeInfoWindowFrame();
        if (mapView == null) {
            return;
        }
        final Marker marker = infoWindowMarker;
        Context context = mapView.getContext();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = defaultFrame(context, contents);
                }
            }
        }
        if (window == null) {
            window = defaultFrame(context, defaultContents(context, marker));
        }
        if (infoWindowMarker != marker) {
            // The adapter opened or closed another window meanwhile.
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindowView = window;
        // The window is one tap target, as on a real map: taps never reach views inside it.
        infoWindowFrame = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        infoWindowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfoWindow(marker);
            }
        });
        infoWindowFrame.addView(window);
        mapView.addView(infoWindowFrame, infoWindowLayoutParams());
    }

    private void removeInfoWindowFrame() {
        if (infoWindowFrame != null && infoWindowFrame.getParent() != null) {
            ((ViewGroup) infoWindowFrame.getParent()).removeView(infoWindowFrame);
        }
        infoWindowFrame = null;
    }

    private FrameLayout.LayoutParams infoWindowLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        lp.setMargins(padding[0], padding[1], padding[2], padding[3]);
        return lp;
    }

    private static View defaultFrame(Context context, View contents) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.WHITE);
        int p = (int) (8 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(p, p, p, p);
        frame.addView(contents);
        return frame;
    }

    private static View defaultContents(Context context, Marker marker) {
        LinearLayout contents = new LinearLayout(context);
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setText(marker.getTitle());
        contents.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setTextColor(Color.DKGRAY);
            snippet.setText(marker.getSnippet());
            contents.addView(snippet);
        }
        return contents;
    }
}

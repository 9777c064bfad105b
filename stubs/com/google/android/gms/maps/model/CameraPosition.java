// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (play-services-maps
// before AndroidX is not served here): where the GoogleMap stand-in's camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}

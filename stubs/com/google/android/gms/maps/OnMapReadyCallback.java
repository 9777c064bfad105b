// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (play-services-maps
// before AndroidX is not served here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

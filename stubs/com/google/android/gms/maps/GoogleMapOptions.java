// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMapOptions (play-services-maps before
// AndroidX is not served here). Only lite mode, which the map stand-in just records.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private Boolean liteMode;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public Boolean getLiteMode() {
        return liteMode;
    }
}

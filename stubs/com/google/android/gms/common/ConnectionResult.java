// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult
// (play-services-base before AndroidX is not served here). Only the constant the app reads.
package com.google.android.gms.common;

public class ConnectionResult {

    /** Google Play services is available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}

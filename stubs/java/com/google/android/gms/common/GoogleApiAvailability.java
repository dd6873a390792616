/*
 * Stand-in for Google Play services' GoogleApiAvailability (the member app.sdk.DeviceInfo calls): the Play services
 * stand-ins (advertising id, tasks) are on this host, so it answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services' location entry point (Play services is a host program that this
 * device lacks): hands out the fused client that works through the device's LocationManager.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

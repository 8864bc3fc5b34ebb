package com.google.android.gms.location;

/**
 * Stand-in for Play services' location callback (Play services is a host program that this device
 * lacks): FusedLocationProviderClient calls onLocationResult with each fix.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}

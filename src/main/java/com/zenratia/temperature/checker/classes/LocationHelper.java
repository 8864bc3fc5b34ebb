/*
 * Finds the device's position and turns coordinates into an address for an Activity. getLocation
 * reads the last known fix from the network provider and falls back to GPS. buildGoogleApiClient
 * registers fused-provider updates whose callback writes the newest fix into the same
 * mLastLocation field. getLocation can therefore return a fix produced by those updates.
 * stopLocationUpdates cancels that registration, and getAddress asks Geocoder for at most one
 * address.
 */
package com.zenratia.temperature.checker.classes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zenratia.temperature.checker.EUGeneralClass;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

    private static final int PLAY_SERVICES_REQUEST = 1000;
    private static final int REQUEST_CHECK_SETTINGS = 2000;
    public static LocationManager mLocationManager;
    private Context mContext;
    private Activity current_activity;
    private Location mLastLocation;

    // Location update intervals in milliseconds
    private long UPDATE_INTERVAL = 5000;
    private long FASTEST_INTERVAL = 5000;

    FusedLocationProviderClient mFusedLocationClient = null;
    LocationCallback mLocationCallback = null;
    LocationRequest mLocationRequest = null;


    public LocationHelper(Context context) {
        this.mContext = context;
        // The context must be an Activity, because the cast throws ClassCastException for any
        // other Context.
        current_activity = (Activity) context;
    }

    /**
     * Method to verify google play services on the device
     */
    public boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result = googleAPI.isGooglePlayServicesAvailable(mContext);
        if (result != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(result)) {
                // A user-fixable problem opens the Play services dialog, whose outcome comes back
                // to the activity with request code 1000.
                googleAPI.getErrorDialog(current_activity, result,
                        PLAY_SERVICES_REQUEST).show();
            } else {
                showToast("This device is not supported.");
            }

            return false;
        }

        return true;
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {

        try {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPS_Enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwork_Enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // If neither provider is enabled, mLastLocation is left untouched, so the method
            // returns whatever an earlier call or the update callback stored, or null.
            if (isGPS_Enabled || isNetwork_Enabled) {
                // A value from an earlier call must not stop GPS from being asked again.
                mLastLocation = null;
                if (isNetwork_Enabled) {
                    if (mLocationManager != null) {
                        mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                if (isGPS_Enabled) {
                    // GPS is read only when the network provider is disabled or gave no fix, so a
                    // network fix wins when both exist.
                    if (mLastLocation == null) {
                        if (mLocationManager != null) {
                            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
            // A missing location permission yields null instead of an exception.
            return null;
        }

        return mLastLocation;
    }

    @SuppressLint("MissingPermission")
    public Address getAddress(double lat, double lng) {

        @SuppressLint("StaticFieldLeak") Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        Address address = null;

        List<Address> addresses = null;
        try {
            // Only the first match is requested; the method returns null when Geocoder throws
            // IOException or finds nothing.
            addresses = geocoder.getFromLocation(lat, lng, 1);

            // The geocoder may find no address for the given coordinates
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, or it returns without registering. The
     * client and callback are kept in the fields, so a repeated call replaces the registration and
     * stopLocationUpdates ends it.
     */
    public void buildGoogleApiClient() {

        mLocationRequest = LocationRequest.create().
                        setInterval(1000).
                        setFastestInterval(3000).
                        setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);



        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        // Removes the callback of a previous call before a new client and callback replace them in
        // the fields.
        stopLocationUpdates();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                List<Location> locations = locationResult.getLocations();
                // A result can hold several fixes; the last one in the list is kept.
                mLastLocation = locations.get(locations.size() - 1);

            }
        };

        // Callbacks run on the main thread's looper, so mLastLocation is written on the main
        // thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                        Looper.getMainLooper());

    }

    public void stopLocationUpdates() {
        // Does nothing when updates were never registered, for example when permission was
        // missing.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    private void showToast(String msg) {
        EUGeneralClass.ShowErrorToast(mContext, msg);
    }


}

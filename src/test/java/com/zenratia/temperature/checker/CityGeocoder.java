/*
 * Replaces the Geocoder in tests that name it in @Config, answering every lookup with one fixed
 * address whose locality is the static city.
 */
package com.zenratia.temperature.checker;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder service: every point lies in the city set here, or in none. */
@Implements(Geocoder.class)
public class CityGeocoder {

    /**
     * Each test sets this before the lookup; null yields an address with no locality, and the
     * coordinates and maxResults are never read.
     */
    static String city;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Street");
        address.setLocality(city);
        addresses.add(address);
        return addresses;
    }
}

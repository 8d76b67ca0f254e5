package com.dorvivio.android.font.hipbits.weather;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoder for the location tests. On SDK 35 Robolectric's Geocoder shadows only the
 * listener lookups: the synchronous getFromLocationName that the app calls finds nothing and
 * throws only after a 15 s time-out. This answers it at once from the places a test sets.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static final List<Address> places = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            if (place.getLocality().equalsIgnoreCase(locationName) && found.size() < maxResults) {
                found.add(place);
            }
        }
        return found;
    }
}

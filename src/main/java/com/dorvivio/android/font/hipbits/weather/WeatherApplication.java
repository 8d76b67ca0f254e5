/*
 * Application class with a static geocoding helper: addressLookup asks the platform Geocoder for
 * at most one match to a place name, and returns null when no Geocoder is present, nothing matches
 * or the lookup throws an IOException.
 */
package com.dorvivio.android.font.hipbits.weather;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.EApplication;

@EApplication
public class WeatherApplication extends Application {
    private static final String TAG = WeatherApplication.class.getName();

    /**
     * getFromLocationName can block on a network lookup, so callers run this off the main thread.
     */
    public static Address addressLookup(final Context context, final String locationSearch) {
        Address address = null;

        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocationName(locationSearch, 1);
                // A null or empty list leaves the result null, just as a thrown IOException does.
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
            }

        }

        return address;
    }
}

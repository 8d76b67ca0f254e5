/*
 * Holds preference keys and a store URL template; DialogUtils and RateActivity read some of these
 * constants.
 */
package com.dorvivio.android.font.hipbits.weather;

/**
 * Common Constants.
 *
 */
public class Constants {

    public static final String PREF_RATE_SHOWN = "rating_shown";
    public static final String PREF_LOCATION_LATLON = "latlon";
    public static final String PREF_LOCATION_SEARCH = "search";
    public static final String PREF_LOCATION_DISPLAY = "display";
    public static final String PREF_US_UNITS = "units";
    public static final String PREF_ALARM = "alarm";

    /**
     * The %s is filled with the package name to build the store link.
     */
    public static final String MARKET_URL = "market://details?id=%s";

}

/*
 * Drives the location dialog of WeatherActivity from start to finish. Each test waits for the
 * first forecast, taps the location text or the toolbar, types a place, then confirms or cancels.
 * It then checks the saved preferences, the shown title and any toast. Places the device geocoder
 * knows come from the static DeviceGeocoder list, so the list is cleared before every launch and a
 * test adds to it before searching.
 */
package com.dorvivio.android.font.hipbits.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationTest {
    private WeatherActivity activity;
    private SharedPreferences prefs;

    @Before
    public void launch() throws Exception {
        StubServer.start();
        // The list is static, so without clearing, a place added by an earlier test could still
        // answer this one.
        DeviceGeocoder.places.clear();
        activity = (WeatherActivity) Phone.launch();
        prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Waiting for forecast rows means the launch fetch has filled the screen before a test
        // starts its own search.
        Phone.waitFor(() -> activity.forecastDetails.getChildCount() > 0);
    }

    private static AlertDialog type(View tapped, String text) {
        tapped.performClick();
        // type returns the dialog without pressing a button, so the cancel test can pick the
        // negative one instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.locationLocation)).setText(text);
        return dialog;
    }

    private void search(View tapped, String text) throws Exception {
        type(tapped, text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The null check covers the time before the activity creates its progress dialog; the wait
        // ends once that dialog exists and is not showing.
        Phone.waitFor(() -> activity.progressDialog != null && !activity.progressDialog.isShowing());
    }

    private void assertShown(String place, String latLon) throws Exception {
        Phone.waitFor(() -> activity.locationText.getText().toString().startsWith(place));
        // The display name must land in three places: the saved "display", the toolbar title and
        // the start of the location text.
        assertEquals(latLon, prefs.getString("latlon", null));
        assertEquals(place, prefs.getString("display", null));
        assertEquals(place, activity.collapsingToolbarLayout.getTitle().toString());
    }

    @Test
    public void placeFoundByTheWebServiceShowsItsForecast() throws Exception {
        search(activity.locationText, "San Francisco");

        assertShown("San Francisco", "37.7749,-122.4194");
        assertEquals("San Francisco", prefs.getString("search", null));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void placeFoundByTheDeviceGeocoderComesFirst() throws Exception {
        Address address = new Address(Locale.US);
        address.setLocality("Reykjavik");
        address.setLatitude(64.1);
        address.setLongitude(-21.9);
        // DeviceGeocoder matches on locality, ignoring case. The coordinates 64.1 and -21.9 are
        // expected back in "latlon" joined by a comma, as "64.1,-21.9".
        DeviceGeocoder.places.add(address);

        List<Boolean> onMainThread = new ArrayList<>();
        // This layout is not in the view tree, so only the activity's own calls through the field
        // reach it. assertShown needs its title, so setTitle ran at least once, and no recorded
        // call may be off the main looper.
        activity.collapsingToolbarLayout = new CollapsingToolbarLayout(activity) {
            @Override
            public void setTitle(CharSequence title) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                super.setTitle(title);
            }
        };
        search(activity.toolbar, "Reykjavik");

        assertShown("Reykjavik", "64.1,-21.9");
        assertFalse(onMainThread.contains(false));
    }

    @Test
    public void unknownPlaceOrEmptyEntryShowsTheNotFoundToast() throws Exception {
        // The empty entry behaves like an unknown place: it is still saved as "search" but leaves
        // "latlon" unset.
        for (String text : new String[] {"Atlantis", ""}) {
            search(activity.locationText, text);

            assertEquals(activity.getString(R.string.location_not_found_toast), ShadowToast.getTextOfLatestToast());
            assertEquals(text, prefs.getString("search", null));
            assertNull(prefs.getString("latlon", null));
            // Resetting the toast makes the second pass fail if no new toast appears.
            ShadowToast.reset();
        }
    }

    @Test
    public void cancelSavesNothing() throws Exception {
        AlertDialog dialog = type(activity.toolbar, "Paris");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Phone.waitFor(() -> !dialog.isShowing());
        assertFalse(prefs.contains("search"));
        // The same dialog is still the latest, so cancelling opened nothing new.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}

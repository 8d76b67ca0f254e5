/*
 * Checks that the launcher activity binds its views, fills them from the first forecast, switches
 * units from the toolbar menu and opens the powered-by page. Before each test the local server is
 * started and "units" is saved as true. ForecastDataTest shows that this gives US labels (mph, mi,
 * in), so the expected endings do not depend on the test's locale.
 */
package com.dorvivio.android.font.hipbits.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @Before
    public void startStandIns() throws Exception {
        StubServer.start();
        // Saved before any launch, so the first fetch already uses US units.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putBoolean("units", true).commit();
    }

    @Test
    public void launcherActivityStartsWithItsViewsBound() throws Exception {
        WeatherActivity activity = (WeatherActivity) Phone.launch();

        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertNotNull(activity.getSupportActionBar());
        // With no place saved, the first launch is expected to title the toolbar Cupertino.
        assertEquals("Cupertino", activity.collapsingToolbarLayout.getTitle().toString());
        // Every field the activity binds from its layout must be set once it has launched.
        for (Object view : new Object[] {activity.rootLayout, activity.forecastDetails, activity.locationText,
                activity.currentLayout, activity.currentTemp, activity.currentDay, activity.currentHigh,
                activity.currentLow, activity.futureForecastList, activity.weatherText, activity.sunrise,
                activity.sunset, activity.precipProbability, activity.humidity, activity.wind,
                activity.apparentTemp, activity.cloudCover, activity.pressure, activity.visibility}) {
            assertNotNull(view);
        }
    }

    @Test
    public void forecastFillsTheScreenOnLaunch() throws Exception {
        WeatherActivity activity = (WeatherActivity) Phone.launch();
        // Forecast details appear only after the fetch completes, so waiting on them makes the
        // text checks below safe to run.
        Phone.waitFor(() -> activity.forecastDetails.getChildCount() > 0);

        // A whole number with an optional minus and a degree sign, such as "-3°".
        assertTrue(activity.currentTemp.getText().toString().matches("-?\\d+\u00B0"));
        assertTrue(activity.currentDay.getText().toString().endsWith("Today"));
        assertTrue(activity.locationText.getText().toString().startsWith("Cupertino"));
        assertTrue(activity.currentLayout.getChildCount() > 0);
        // The list's first child is the row holding one cell per hour: eight cells, the first
        // labelled "Now".
        ViewGroup hours = (ViewGroup) activity.futureForecastList.getChildAt(0);
        assertEquals(8, hours.getChildCount());
        assertEquals("Now", ((TextView) hours.getChildAt(0).findViewById(R.id.forecastDate)).getText().toString());
        assertEquals(7, activity.forecastDetails.getChildCount());
        // The summary text quotes the day's high with a degree sign, for example "64°" when the
        // high shows 64.
        assertTrue(activity.weatherText.getText().toString().contains(activity.currentHigh.getText() + "\u00B0"));
        // A 12-hour clock time such as "6:42 AM".
        assertTrue(activity.sunrise.getText().toString().matches("\\d+:\\d\\d [AP]M"));
        assertTrue(activity.wind.getText().toString().endsWith(" mph"));
        assertTrue(activity.pressure.getText().toString().endsWith(" in"));
        assertTrue(activity.visibility.getText().toString().endsWith(" mi"));
        // Robolectric's typeface shadow keeps the asset path as the family name, so this checks
        // which font file the temperature uses.
        assertTrue(shadowOf(activity.currentTemp.getTypeface()).getFontDescription().getFamilyName().endsWith("Perfection1.ttf"));
    }

    @Test
    public void unitsItemFetchesAgainInTheOtherUnits() throws Exception {
        WeatherActivity activity = (WeatherActivity) Phone.launch();
        Phone.waitFor(() -> activity.wind.getText().toString().endsWith(" mph"));
        // The item is titled after the units it switches to, so it reads "SI units" while US units
        // are shown.
        assertEquals("SI units", activity.toolbar.getMenu().findItem(R.id.action_units).getTitle().toString());

        // performIdentifierAction runs the item as a tap would, through the activity's menu
        // handling.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_units, 0);
        Phone.waitFor(() -> activity.wind.getText().toString().endsWith(" m/s"));

        // The switch is saved as false. Pressure in hPa is a whole number, as 1013.25 gives "1013"
        // in ForecastDataTest.
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("units", true));
        assertTrue(activity.visibility.getText().toString().endsWith(" km"));
        assertTrue(activity.pressure.getText().toString().matches("\\d+ hPa"));
        assertEquals("US units", activity.toolbar.getMenu().findItem(R.id.action_units).getTitle().toString());
    }

    @Test
    public void poweredByOpensTheServicePage() throws Exception {
        WeatherActivity activity = (WeatherActivity) Phone.launch();
        activity.findViewById(R.id.forecastIo).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://darksky.net/poweredby/", intent.getDataString());
    }
}

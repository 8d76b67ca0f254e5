/*
 * Tests the forecast model classes Forecast, DataPoint, DataBlock and Flags built from JSON. One
 * test parses a full response fetched from the local server. The others feed small JSON strings
 * and check icon codes, wind sectors, unit labels, rounding and missing sections. Several tests
 * change the default locale, which decides number formatting and, when no "units" is saved, the
 * unit labels, so the locale read at construction is restored after each test.
 */
package com.dorvivio.android.font.hipbits.weather.pojos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForecastDataTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static DataPoint point(String json) throws Exception {
        return new DataPoint(new JSONObject(json));
    }

    @Test
    public void readsAForecastResponseWithAlertsAndFlags() throws Exception {
        StubServer.start();
        // Latitude 89, longitude 0, SI units. Under ForecastService's formulas, longitude 0 gives
        // offset 0 and so "Etc/GMT". The 5 a.m. low at 89° is at most about 30 − 44.5 + 15.8 − 4.3
        // + 1.5 = −1.5 C, so every day carries a Freeze Warning.
        String url = System.getProperty("weather.forecast.url") + "KEY/89,0?exclude=minutely&units=si";
        JSONObject response = new JSONObject(new String(new URL(url).openStream().readAllBytes(), "UTF-8"));

        Forecast forecast = new Forecast(response);
        assertEquals("Etc/GMT", forecast.getTimezone());
        assertEquals(response.getJSONObject("currently").getLong("time"), forecast.getCurrentConditions().getTime());
        // 48 hourly and 8 daily points match the two loops in ForecastService.forecast.
        assertEquals(48, forecast.getHourlyConditions().getDataPoints().size());
        assertEquals(8, forecast.getDailyConditions().getDataPoints().size());
        assertTrue(forecast.getDailyConditions().getDataPoints().get(0).getSunsetTime() > 0);
        assertEquals("Freeze Warning", forecast.getAlerts().get(0).getTitle());
        assertTrue(forecast.getAlerts().get(0).getExpires() > forecast.getAlerts().get(0).getTime());
        assertEquals("si", new Flags(response.getJSONObject("flags")).getUnits());
    }

    @Test
    public void iconNamesGiveTheirCodesWithNightVariantsOnlyInDataPoint() throws Exception {
        String[] names = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
                "partly-cloudy-day", "partly-cloudy-night", "hail", "thunderstorm", "tornado", "unknown"};
        // Night icons keep their own codes, 10 and 11, in a data point but fall back to the day
        // codes 1 and 2 in a block. Hail shares rain's 5, tornado shares wind's 9, and an unknown
        // or missing icon gives 0.
        int[] pointCodes = {1, 10, 5, 7, 8, 9, 4, 3, 2, 11, 5, 6, 9, 0};
        int[] blockCodes = {1, 1, 5, 7, 8, 9, 4, 3, 2, 2, 5, 6, 9, 0};
        for (int i = 0; i < names.length; i++) {
            // The same JSON serves both classes; "data" is empty, so the block has no points to
            // parse.
            String json = "{\"summary\":\"s\",\"icon\":\"" + names[i] + "\",\"data\":[]}";
            assertEquals(names[i], pointCodes[i], point(json).getIcon());
            assertEquals(names[i], blockCodes[i], new DataBlock(new JSONObject(json)).getIcon());
        }
        assertEquals(0, point("{}").getIcon());
    }

    @Test
    public void windBearingFallsInSixteenSectors() throws Exception {
        // Sixteen sectors of 22.5 degrees, centred on the compass points. 11 / 22.5 = 0.49 gives
        // N, but 12 / 22.5 = 0.53 gives NNE; 349 / 22.5 = 15.51 reaches sector 16, which wraps to
        // N.
        int[] bearings = {0, 11, 12, 80, 180, 270, 348, 349, 359};
        String[] sectors = {"N", "N", "NNE", "E", "S", "W", "NNW", "N", "N"};
        for (int i = 0; i < bearings.length; i++) {
            assertEquals(sectors[i], point("{\"windBearing\":" + bearings[i] + "}").getWindBearing());
        }
    }

    @Test
    public void unitLabelsFollowTheSavedUnitsOrElseTheLocale() throws Exception {
        // A separate file works because the unit methods read only the prefs passed to them.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("units-test", 0);
        DataPoint point = point("{}");
        // With no "units" key the locale decides: the UK gives SI labels and the US gives US ones.
        // A saved key wins over either locale.
        Locale.setDefault(Locale.UK);
        assertEquals("m/s km hPa C km mm/hr cm", labels(point, prefs));
        prefs.edit().putBoolean("units", true).commit();
        assertEquals("mph mi in F mi in/hr in", labels(point, prefs));
        prefs.edit().clear().commit();
        Locale.setDefault(Locale.US);
        assertEquals("mph mi in F mi in/hr in", labels(point, prefs));
        prefs.edit().putBoolean("units", false).commit();
        assertEquals("m/s km hPa C km mm/hr cm", labels(point, prefs));
    }

    private static String labels(DataPoint point, SharedPreferences prefs) {
        return point.getWindSpeedUnits(prefs) + " " + point.getVisibilityUnits(prefs) + " " + point.getPressureUnits(prefs)
                + " " + point.getTemperatureUnits(prefs) + " " + point.getNearestStormDistanceUnits(prefs)
                + " " + point.getPrecipIntensityUnits(prefs) + " " + point.getPrecipAccumulationUnits(prefs);
    }

    @Test
    public void valuesAreRoundedAndPercentagesScaled() throws Exception {
        // The US locale fixes the decimal separator as a point for the strings below.
        Locale.setDefault(Locale.US);
        DataPoint point = point("{\"temperature\":21.5,\"temperatureMax\":22.5,\"precipProbability\":0.375,"
                + "\"humidity\":0.64,\"cloudCover\":0.5,\"windSpeed\":3.46,\"visibility\":0.4,\"pressure\":1013.25}");
        // 21.5 and 22.5 both give "22", as round-half-to-even does. Likewise 0.375 scales to 37.5,
        // which becomes "38".
        assertEquals("22", point.getTemperature());
        assertEquals("22", point.getTemperatureMax());
        assertEquals("38", point.getPrecipProbability());
        assertEquals("64", point.getHumidity());
        assertEquals("50", point.getCloudCover());
        assertEquals("3.5", point.getWindSpeed());
        // No leading zero: 0.4 shows as ".4".
        assertEquals(".4", point.getVisibility());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("units-test", 0);
        prefs.edit().putBoolean("units", false).commit();
        assertEquals("1013", point.getPressure(prefs));
        // A saved true under the UK locale still gives inches of mercury: 1013.25 hPa × 0.02953 ≈
        // 29.92.
        Locale.setDefault(Locale.UK);
        prefs.edit().putBoolean("units", true).commit();
        assertEquals("29.92", point.getPressure(prefs));
    }

    @Test
    public void aMissingSectionStopsTheRest() throws Exception {
        // The response has "currently", "daily" and "alerts" but no "hourly". Daily and alerts are
        // present yet come back null, so reading stops at the first missing section.
        Forecast forecast = new Forecast(new JSONObject("{\"timezone\":\"Etc/GMT\",\"currently\":{\"temperature\":3},"
                + "\"daily\":{\"summary\":\"s\",\"icon\":\"rain\",\"data\":[]},\"alerts\":[]}"));
        assertEquals("3", forecast.getCurrentConditions().getTemperature());
        assertNull(forecast.getHourlyConditions());
        assertNull(forecast.getDailyConditions());
        assertNull(forecast.getAlerts());
        // A block without "data" gives an empty list, while one with data but no summary or icon
        // gives null.
        assertTrue(new DataBlock(new JSONObject("{\"summary\":\"s\",\"icon\":\"rain\"}")).getDataPoints().isEmpty());
        assertNull(new DataBlock(new JSONObject("{\"data\":[]}")).getDataPoints());
    }
}

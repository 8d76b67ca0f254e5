package com.dorvivio.android.font.hipbits.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @Test
    public void launcherActivityStartsWithItsViewsBound() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WeatherActivity_.class.getName(), launch.getComponent().getClassName());

        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity_.class, launch).setup().get();

        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Cupertino", activity.collapsingToolbarLayout.getTitle().toString());
        for (Object view : new Object[] {activity.rootLayout, activity.forecastDetails, activity.locationText,
                activity.currentLayout, activity.currentTemp, activity.currentDay, activity.currentHigh,
                activity.currentLow, activity.futureForecastList, activity.weatherText, activity.sunrise,
                activity.sunset, activity.precipProbability, activity.humidity, activity.wind,
                activity.apparentTemp, activity.cloudCover, activity.pressure, activity.visibility}) {
            assertNotNull(view);
        }
    }
}

/*
 * Shows a weather forecast for a stored location, and lets the user change that location and the
 * units. On creation it schedules a repeating alarm if none is set. Once views are bound it styles
 * the collapsing toolbar and requests the forecast for the saved "latlon" preference. A successful
 * response fills four forecast fields, which setupForecastValues reads to fill the header, the
 * horizontal strip, the daily rows and the detail values. A location change first tries the
 * platform Geocoder in the background, then falls back to a web geocoding request, saves "latlon"
 * and "display", and requests the forecast again.
 */
package com.dorvivio.android.font.hipbits.weather;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorvivio.android.font.hipbits.weather.pojos.DataBlock;
import com.dorvivio.android.font.hipbits.weather.pojos.DataPoint;
import com.dorvivio.android.font.hipbits.weather.pojos.Forecast;
import com.dorvivio.android.font.hipbits.weather.services.AlarmService;
import com.dorvivio.android.font.hipbits.weather.utils.VolleySingleton;
import com.dorvivio.android.font.hipbits.weather.widgets.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.weather)
@OptionsMenu(R.menu.menu_main)
public class WeatherActivity extends AppCompatActivity {
    /**
     * Log tag, used in onResume.
     */
    private static String TAG = WeatherActivity.class.getCanonicalName();

    /**
     * Screen name written to the log each time the activity resumes.
     */
    private static String name = "WeatherActivity";

    /**
     * Application instance injected by AndroidAnnotations.
     */
    @App
    WeatherApplication app;

    @ViewById
    protected CoordinatorLayout rootLayout;

    @ViewById
    protected Toolbar toolbar;

    @ViewById
    protected CollapsingToolbarLayout collapsingToolbarLayout;

    @ViewById(R.id.forecast_detail)
    LinearLayout forecastDetails;

    @ViewById
    TextView locationText;

    @ViewById
    RelativeLayout currentLayout;

    @ViewById
    TextView currentTemp;

    @ViewById
    TextView currentDay;

    @ViewById
    TextView currentHigh;

    @ViewById
    TextView currentLow;

    @ViewById
    HorizontalListView futureForecastList;

    @ViewById
    TextView weatherText;

    @ViewById(R.id.sunrise)
    TextView sunrise;

    @ViewById(R.id.sunset)
    TextView sunset;

    @ViewById(R.id.precip_probability)
    TextView precipProbability;

    @ViewById(R.id.humidity)
    TextView humidity;

    @ViewById(R.id.wind)
    TextView wind;

    @ViewById(R.id.apparent_temp)
    TextView apparentTemp;

    @ViewById(R.id.cloud_cover)
    TextView cloudCover;

    @ViewById(R.id.pressure)
    TextView pressure;

    @ViewById(R.id.visibility)
    TextView visibility;

    /**
     * ForecastSuccessListener sets these four fields together, just before it calls
     * setupForecastValues, which reads all of them.
     */
    private Forecast fullForecast;
    private DataPoint currentForecast;
    private DataBlock hourlyForecast;
    private DataBlock dailyForecast;

    /**
     * Package-named preferences holding "latlon", "display", "units", "search" and "alarm";
     * onCreate assigns this, and every other method that reads it depends on that.
     */
    private SharedPreferences prefs;

    /**
     * Loaded in setupViews; used for most text, while currentTypeface is used only for the large
     * current temperature.
     */
    private Typeface customTypeface;
    private Typeface currentTypeface;

    /**
     * Shown by the location dialog callbacks; dismissed by whichever lookup path finishes.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 0 is MODE_PRIVATE.
        prefs = getSharedPreferences(getPackageName(), 0);

        // The alarm is scheduled only when AlarmService reports none, so relaunching does not
        // stack alarms.
        if (!AlarmService.isAlarmSet(this)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.MINUTE, 10);
            // The first trigger is a stored "alarm" time if one exists, otherwise ten minutes from
            // now; for example, opened at 12:00 with nothing stored, it fires at 12:10, and that
            // value is saved so later launches reuse it.
            long alarm = prefs.getLong("alarm", calendar.getTimeInMillis());
            prefs.edit().putLong("alarm", alarm).apply();

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC does not wake the device. The interval is 1000*60*60*80 = 288,000,000 ms, which
            // is 80 hours and still fits in an int.
            alarmManager.setRepeating(AlarmManager.RTC, alarm, 1000 * 60 * 60 * 80, AlarmService.getPendingIntent(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When no "units" value is stored, US units are assumed only if the device locale's
        // country is US. The menu item is titled with the units you would switch to, not the ones
        // in use.
        boolean defaultUnitsUS = "US".equalsIgnoreCase(Locale.getDefault().getCountry());
        if (prefs.getBoolean("units", defaultUnitsUS)) {
            menu.findItem(R.id.action_units).setTitle(R.string.si_units);
        } else {
            menu.findItem(R.id.action_units).setTitle(R.string.us_units);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + name);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @AfterViews
    protected void setupViews() {
        setSupportActionBar(toolbar);

        customTypeface = Typeface.createFromAsset(getAssets(), "fonts/Perfection2.ttf");
        currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Perfection1.ttf");

        // The title is "Cupertino" until a location has been saved under "display".
        collapsingToolbarLayout.setTitle(prefs.getString("display", "Cupertino"));
        
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBarPlus1);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarPlus1);

        collapsingToolbarLayout.setCollapsedTitleTypeface(customTypeface);
        collapsingToolbarLayout.setExpandedTitleTypeface(customTypeface);

        // Uses "37.3,-122" when no location has been saved, so the first launch always has
        // coordinates to request.
        getForecast(prefs.getString("latlon", "37.3,-122"));
    }

    /**
     * Flips the stored units flag, using the same locale default as the menu, and fetches again in
     * the new units. invalidateOptionsMenu makes onCreateOptionsMenu run again so the title
     * switches.
     */
    @OptionsItem(R.id.action_units)
    protected void actionUnits() {
        boolean defaultUnitsUS = "US".equalsIgnoreCase(Locale.getDefault().getCountry());
        prefs.edit().putBoolean("units", !prefs.getBoolean("units", defaultUnitsUS)).apply();
        getForecast(prefs.getString("latlon", "37.3,-122"));
        invalidateOptionsMenu();
    }

    /**
     * Needs all four forecast fields to be set. Index 0 of the daily list is treated as today, so
     * an empty daily block throws here.
     */
    protected void setupForecastValues() {
        final List<DataPoint> hourForecasts = hourlyForecast.getDataPoints();
        List<DataPoint> futureForecasts = dailyForecast.getDataPoints();

        DataPoint today = futureForecasts.get(0);

        currentTemp.setTypeface(currentTypeface);
        currentDay.setTypeface(customTypeface);
        currentHigh.setTypeface(customTypeface);
        currentLow.setTypeface(customTypeface);
        locationText.setTypeface(customTypeface);

        DialogUtils.setupLargeWeatherIcon(this, currentForecast.getIcon(), currentLayout);

        currentTemp.setText(currentForecast.getTemperature() + "\u00B0");

        // The pattern comes from a string resource and is formatted in the device's default
        // locale.
        SimpleDateFormat dayFmt = new SimpleDateFormat(getString(R.string.date_format));
        // Forecast times are in epoch seconds, so they are multiplied by 1000 to get the
        // milliseconds that Date expects. The header date is formatted in the forecast location's
        // zone, like the hour labels.
        dayFmt.setTimeZone(TimeZone.getTimeZone(fullForecast.getTimezone()));
        currentDay.setText(Html.fromHtml("<b>" + dayFmt.format(new Date(today.getTime() * 1000)) + "</b>&nbsp; &nbsp; Today"));

        // Prefixing "" turns the value into text for setText.
        currentHigh.setText("" + today.getTemperatureMax());
        currentLow.setText("" + today.getTemperatureMin());

        String location = prefs.getString("display", "Cupertino");
        String condition = currentForecast.getSummary();

        // The location name and the condition are put into one view through simple HTML, with the
        // name large and bold and the condition small below it.
        locationText.setText(Html.fromHtml("<big><b>" + location + "</b></big><br/><small>" + condition + "</small>"));

        // The adapter is backed by the daily list, so the cell count equals the number of daily
        // points. Each cell shows the hourly point at the same position.
        futureForecastList.setAdapter(new ArrayAdapter<DataPoint>(this, R.layout.future_forecast, futureForecasts) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled view is reused; only a missing one is inflated.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.future_forecast, null);
                }

                DataPoint futureForecast = hourForecasts.get(position);

                TextView forecastDate = (TextView) view.findViewById(R.id.forecastDate);
                forecastDate.setTypeface(customTypeface);
                forecastDate.setTypeface(customTypeface);

                RelativeLayout forecastIcon = (RelativeLayout) view.findViewById(R.id.forecastIcon);

                TextView forecast = (TextView) view.findViewById(R.id.forecast);
                forecast.setTypeface(customTypeface);

                // Converts dp to pixels; at density 2.0, lpad is 40 px and rpad is 44 px.
                int lpad = (int) (20.0f * WeatherActivity.this.getResources().getDisplayMetrics().density);
                int rpad = (int) (22.0f * WeatherActivity.this.getResources().getDisplayMetrics().density);

                SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.hour_format));
                fmt.setTimeZone(TimeZone.getTimeZone(fullForecast.getTimezone()));

                // Only the first cell gets left padding, and it is labelled "Now" in bold instead
                // of with a formatted hour.
                if (position == 0) {
                    view.setPadding(lpad, 0, rpad, 0);
                    forecastDate.setText(Html.fromHtml("<b>Now</b>"));
                    forecast.setText(Html.fromHtml("<b>" + futureForecast.getTemperature() + "\u00B0</b>"));
                }
                else {
                    view.setPadding(0, 0, rpad, 0);
                    forecastDate.setText(fmt.format(new Date(futureForecast.getTime() * 1000)));
                    forecast.setText(futureForecast.getTemperature() + "\u00B0");
                }

                DialogUtils.setupSmallWeatherIcon(WeatherActivity.this, futureForecast.getIcon(), forecastIcon);

                return view;
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        // Marks the first daily point, which the loop skips.
        boolean first = true;

        // The rows below use the location's zone too, as the header date does.
        dayFmt.setTimeZone(TimeZone.getTimeZone(fullForecast.getTimezone()));

        // Clears the rows from any earlier fetch, so a refetch after a units or location change
        // does not add rows twice.
        forecastDetails.removeAllViews();

        // Each daily point after the first gets its own inflated row.
        for (DataPoint forcast : futureForecasts) {
            View forcastLine = inflater
                    .inflate(R.layout.forecast_detail, null);

            TextView day = (TextView) forcastLine.findViewById(R.id.day);
            RelativeLayout icon = (RelativeLayout) forcastLine.findViewById(R.id.forecastLayout);
            TextView high = (TextView) forcastLine.findViewById(R.id.high);
            TextView low = (TextView) forcastLine.findViewById(R.id.low);

            day.setTypeface(customTypeface);
            high.setTypeface(customTypeface);
            low.setTypeface(customTypeface);

            // today is already shown in the header
            if (first) {
                first = false;
                continue;
            }

            day.setText(dayFmt.format(new Date(forcast.getTime() * 1000)));
            DialogUtils.setupSmallWeatherIcon(this, forcast.getIcon(), icon);
            high.setText(forcast.getTemperatureMax());
            low.setText(forcast.getTemperatureMin());

            forecastDetails.addView(forcastLine);
        }

        weatherText.setTypeface(customTypeface);
        sunrise.setTypeface(customTypeface);
        sunset.setTypeface(customTypeface);
        precipProbability.setTypeface(customTypeface);
        humidity.setTypeface(customTypeface);
        wind.setTypeface(customTypeface);
        apparentTemp.setTypeface(customTypeface);
        cloudCover.setTypeface(customTypeface);
        pressure.setTypeface(customTypeface);
        visibility.setTypeface(customTypeface);

        // The summary, the current temperature and today's high and low fill placeholders in the
        // weather_text resource.
        weatherText.setText(getString(R.string.weather_text,
                currentForecast.getSummary(),
                currentForecast.getTemperature(),
                today.getTemperatureMax(),
                today.getTemperatureMin()));

        SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.sunset_format));
        fmt.setTimeZone(TimeZone.getTimeZone(fullForecast.getTimezone()));

        // Sunrise and sunset are longs, so the millisecond value cannot overflow an int.
        sunrise.setText(fmt.format(new Date(today.getSunriseTime() * 1000)));
        sunset.setText(fmt.format(new Date(today.getSunsetTime() * 1000)));
        precipProbability.setText(currentForecast.getPrecipProbability() + "%");
        humidity.setText(currentForecast.getHumidity() + "%");
        // Wind, pressure and visibility take their units from prefs, matching the units the
        // request asked for.
        wind.setText(currentForecast.getWindBearing() + " " + currentForecast.getWindSpeed() + " " + currentForecast.getWindSpeedUnits(prefs));
        apparentTemp.setText(currentForecast.getApparentTemperature() + "\u00B0");
        cloudCover.setText(currentForecast.getCloudCover() + "%");
        pressure.setText(currentForecast.getPressure(prefs) + " " + currentForecast.getPressureUnits(prefs));
        visibility.setText(currentForecast.getVisibility() + " " + currentForecast.getVisibilityUnits(prefs));
    }

    /**
     * Opens the forecast provider's attribution page in a browser.
     */
    @Click(R.id.forecastIo)
    protected void forecastIo() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://darksky.net/poweredby/"));
        // NEW_TASK starts the browser as a separate task.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(sendIntent);
    }

    /**
     * Both the location text and the toolbar open the same location dialog. Its Runnable shows the
     * progress dialog, then starts the background search, which must dismiss it.
     */
    @Click
    protected void locationText() {
        DialogUtils.createLocationChangeDialog(WeatherActivity.this, 0, new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(WeatherActivity.this, null, "Loading...");

                searchLocation();
            }
        });
    }

    @Click(R.id.toolbar)
    protected void toolbar() {
        DialogUtils.createLocationChangeDialog(WeatherActivity.this, 0, new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(WeatherActivity.this, null, "Loading...");

                searchLocation();
            }
        });
    }

    /**
     * Runs off the main thread, because the Geocoder lookup can block. The toolbar title is set on
     * the main thread.
     */
    @Background
    protected void searchLocation() {
        // The query text is read from the "search" preference; with none stored it is empty.
        String location = prefs.getString("search", "");

        // Returns null when no Geocoder is available, nothing matches or the lookup fails; each of
        // these falls back to the web request.
        Address address = WeatherApplication.addressLookup(this, location);
        if (address != null) {
            String latLon = address.getLatitude() + "," + address.getLongitude();
            String display = address.getLocality();

            // commit writes synchronously, which suits this background thread and makes the values
            // readable right away.
            prefs.edit().putString("latlon", latLon).putString("display", display).commit();

            // Views may only be changed on the main thread, so the title update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    collapsingToolbarLayout.setTitle(prefs.getString("display", "Cupertino"));
                }
            });

            // This only adds the request to the Volley queue, which delivers its callbacks on the
            // main thread.
            getForecast(latLon);

            progressDialog.dismiss();
        } else {
            getLocationData(location);
        }
    }

    /**
     * Asks a web geocoding service for the search text when the platform Geocoder gives no
     * address.
     */
    protected void getLocationData(String search) {
        // The search text is URL-encoded so spaces and symbols in a place name do not break the
        // query string.
        // The service address is a setting, so that runs and tests can point it at this machine.
        String url = System.getProperty("weather.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json")
                + "?address=" + Uri.encode(search) + "&sensor=false";

        // A null body makes this a GET request.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new LocationSuccessListener(), new LocationFailListener());

        VolleySingleton.instance(this).getRequestQueue().add(request);
    }

    /**
     * Uses only the first result. Any missing key or empty array throws, is caught and leaves
     * latLon null, so the failure toast is shown.
     */
    class LocationSuccessListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            String latLon = null;
            String display = null;

            try {
                JSONObject result = response.getJSONArray("results").getJSONObject(0);

                JSONArray addressComponents = result.getJSONArray("address_components");

                // Scans the components for the first one whose types include "locality" and uses
                // its long name as the display name.
                for (int ii = 0; ii < addressComponents.length(); ii++) {
                    JSONObject addressComponent = addressComponents.getJSONObject(ii);

                    JSONArray types = addressComponent.getJSONArray("types");

                    for (int jj = 0; jj < types.length(); jj++) {
                        String type = types.getString(jj);

                        if ("locality".equalsIgnoreCase(type)) {
                            display = addressComponent.getString("long_name");
                            // leave both loops once the locality is found
                            ii = addressComponents.length();
                            jj = types.length();
                        }
                    }
                }

                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");

                // Coordinates are joined as "lat,lng", the same form stored under "latlon" and
                // added to the forecast URL.
                latLon = location.getString("lat") + "," + location.getString("lng");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both values are required; a result with coordinates but no locality counts as not
            // found.
            if (latLon != null && display != null) {
                prefs.edit().putString("latlon", latLon).putString("display", display).commit();

                // Volley runs this listener on the main thread, so the title can be set directly.
                collapsingToolbarLayout.setTitle(prefs.getString("display", "Cupertino"));

                getForecast(latLon);

                progressDialog.dismiss();
            } else {
                Toast.makeText(WeatherActivity.this, R.string.location_not_found_toast, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Network or HTTP failure of the geocoding request shows the same toast as not found and
     * dismisses the progress dialog.
     */
    class LocationFailListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(WeatherActivity.this, R.string.location_not_found_toast, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the forecast URL from a base address, a key path segment, the "lat,lon" string and
     * the units, then queues the request.
     */
    protected void getForecast(String latlong) {
        String units;

        boolean defaultUnitsUS = "US".equalsIgnoreCase(Locale.getDefault().getCountry());
        // "us" or "si" is chosen from the same flag and locale default as the menu, so data and
        // menu title stay consistent.
        if (prefs.getBoolean("units", defaultUnitsUS)) {
            units = "us";
        } else {
            units = "si";
        }

        // The base address can be overridden with the weather.forecast.url system property.
        String url = System.getProperty("weather.forecast.url", "https://api.darksky.net/forecast/") + "YOUR_DARKSKY_API_KEY/";
        url += latlong;
        // Minutely data and flags are excluded; current, hourly and daily data are still returned.
        url += "?exclude=minutely,flags&units=" + units;

        JsonObjectRequest request = new JsonObjectRequest(url, null, new ForecastSuccessListener(), new ForecastFailListener());

        VolleySingleton.instance(this).getRequestQueue().add(request);
    }

    /**
     * Parses the response into a Forecast and keeps its current, hourly and daily parts, then
     * redraws every view from them.
     */
    class ForecastSuccessListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            fullForecast = new Forecast(response);
            currentForecast = fullForecast.getCurrentConditions();
            hourlyForecast = fullForecast.getHourlyConditions();
            dailyForecast = fullForecast.getDailyConditions();

            setupForecastValues();
        }
    }

    /**
     * A failed forecast request only shows a toast; the views keep whatever they last displayed.
     */
    class ForecastFailListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(WeatherActivity.this, R.string.forecast_error_toast, Toast.LENGTH_LONG).show();
        }
    }

}

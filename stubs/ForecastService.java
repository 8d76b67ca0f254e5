/*
 * Stand-in for the Dark Sky forecast service, which can't be had here. It answers
 * GET <base>/<key>/<lat>,<lon>?exclude=...&units=us|si with the JSON that pojos/Forecast reads,
 * every value worked out from the coordinates, the units and the current time: a temperature
 * that falls with latitude and follows the season and the hour, clouds, rain and wind that vary
 * with place and hour, sunrise and sunset from the sun's declination, and a timezone from the
 * longitude. A day that falls below freezing or above 35 C brings an alert.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastService implements HttpHandler {
    private static final String[] SUMMARIES = {"Clear", "Partly Cloudy", "Overcast", "Rain", "Snow"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        try {
            // Only the last path segment is read, so the key segment is ignored and any key gets a
            // forecast. Dark Sky instead answered an invalid key with 403 Forbidden.
            String[] latLon = path.substring(path.lastIndexOf('/') + 1).split(",");
            // Any units value other than "si" gives US units here, including "auto", "ca" and
            // "uk2", which Dark Sky handled as their own unit systems.
            body = forecast(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]),
                    "si".equals(param(query, "units")), Arrays.asList(param(query, "exclude").split(",")),
                    System.currentTimeMillis() / 1000).toString();
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "{\"code\":400,\"error\":\"The given location is invalid.\"}";
        }
        reply(exchange, status, body);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static JSONObject forecast(double lat, double lon, boolean si, List<String> exclude, long now) throws JSONException {
        int offsetHours = (int) Math.round(lon / 15);
        JSONObject response = new JSONObject();
        response.put("timezone", offsetHours == 0 ? "Etc/GMT" : "Etc/GMT" + (offsetHours < 0 ? "+" : "-") + Math.abs(offsetHours));

        long hour = now - now % 3600;
        JSONArray hourly = new JSONArray();
        for (int i = 0; i < 48; i++) {
            hourly.put(point(lat, lon, si, hour + i * 3600L, offsetHours));
        }
        long midnight = (now + offsetHours * 3600L) / 86400 * 86400 - offsetHours * 3600L;
        JSONArray daily = new JSONArray();
        JSONArray alerts = new JSONArray();
        for (int i = 0; i < 8; i++) {
            long day = midnight + i * 86400L;
            JSONObject point = point(lat, lon, si, day + 12 * 3600L, offsetHours).put("time", day);
            double min = celsius(lat, lon, day + 5 * 3600L, offsetHours);
            double max = celsius(lat, lon, day + 15 * 3600L, offsetHours);
            point.put("temperatureMin", temperature(min, si)).put("temperatureMinTime", day + 5 * 3600L);
            point.put("temperatureMax", temperature(max, si)).put("temperatureMaxTime", day + 15 * 3600L);
            // Sunrise and sunset from the declination and the hour angle; clamped at the poles.
            double declination = -23.44 * Math.cos(2 * Math.PI * (dayOfYear(day) + 10) / 365);
            double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination));
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
            long noon = day + offsetHours * 3600L + Math.round((12 - lon / 15) * 3600);
            point.put("sunriseTime", noon - Math.round(halfDay * 3600)).put("sunsetTime", noon + Math.round(halfDay * 3600));
            daily.put(point);
            if (min < 0 || max > 35) {
                alerts.put(new JSONObject().put("title", min < 0 ? "Freeze Warning" : "Heat Advisory")
                        .put("time", day).put("expires", day + 86400)
                        .put("description", "Temperatures from " + Math.round(min) + " C to " + Math.round(max) + " C.")
                        .put("uri", "https://alerts.weather.gov/"));
            }
        }

        put(response, exclude, "currently", point(lat, lon, si, now, offsetHours));
        put(response, exclude, "hourly", block(hourly));
        put(response, exclude, "daily", block(daily));
        if (alerts.length() > 0) {
            put(response, exclude, "alerts", alerts);
        }
        // The flags always name "stub" as the only source and list no stations, whatever the
        // place.
        put(response, exclude, "flags", new JSONObject().put("sources", new JSONArray().put("stub"))
                .put("isd-stations", new JSONArray()).put("madis-stations", new JSONArray())
                .put("lamp-stations", new JSONArray()).put("darksky-stations", new JSONArray())
                .put("units", si ? "si" : "us"));
        return response;
    }

    private static void put(JSONObject response, List<String> exclude, String name, Object value) throws JSONException {
        if (!exclude.contains(name)) {
            response.put(name, value);
        }
    }

    private static JSONObject block(JSONArray data) throws JSONException {
        JSONObject first = data.getJSONObject(0);
        return new JSONObject().put("summary", first.getString("summary") + " to start.")
                .put("icon", first.getString("icon")).put("data", data);
    }

    /** One data point at the given time, in the given units. */
    private static JSONObject point(double lat, double lon, boolean si, long time, int offsetHours) throws JSONException {
        double celsius = celsius(lat, lon, time, offsetHours);
        double vary = variation(lat, lon, time);
        double cloudCover = Math.round(vary * 100) / 100.0;
        double precipProbability = Math.round(Math.max(0, vary - 0.6) * 250) / 100.0;
        double windSpeed = 1 + vary * 9;
        double localHour = ((time / 3600.0 + offsetHours) % 24 + 24) % 24;
        boolean night = localHour < 6 || localHour >= 18;
        int kind = precipProbability >= 0.5 ? (celsius < 0 ? 4 : 3) : cloudCover > 0.75 ? 2 : cloudCover > 0.35 ? 1 : 0;
        String icon = new String[] {night ? "clear-night" : "clear-day",
                night ? "partly-cloudy-night" : "partly-cloudy-day", "cloudy", "rain", "snow"}[kind];
        return new JSONObject().put("time", time).put("summary", SUMMARIES[kind]).put("icon", icon)
                .put("temperature", temperature(celsius, si))
                .put("apparentTemperature", temperature(celsius - windSpeed / 2, si))
                .put("humidity", Math.round((0.4 + vary / 2) * 100) / 100.0)
                .put("precipProbability", precipProbability)
                .put("windSpeed", Math.round((si ? windSpeed : windSpeed * 2.23694) * 100) / 100.0)
                .put("windBearing", Math.round(vary * 3600) % 360)
                .put("cloudCover", cloudCover)
                .put("pressure", Math.round((1013.25 + (vary - 0.5) * 30) * 10) / 10.0)
                .put("visibility", Math.round((si ? 16.09 : 10) * (1 - cloudCover / 2) * 100) / 100.0);
    }

    /** Colder away from the equator, warmer in the local summer and in the afternoon. */
    private static double celsius(double lat, double lon, long time, int offsetHours) {
        double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 196) / 365) * Math.signum(lat);
        double localHour = (time / 3600.0 + offsetHours) % 24;
        return 30 - Math.abs(lat) / 2 + 8 * season * Math.abs(lat) / 45 + 5 * Math.sin(2 * Math.PI * (localHour - 9) / 24)
                + 3 * (variation(lat, lon, time) - 0.5);
    }

    private static double temperature(double celsius, boolean si) {
        return Math.round((si ? celsius : celsius * 9 / 5 + 32) * 100) / 100.0;
    }

    private static double dayOfYear(long time) {
        return (time / 86400.0) % 365.2425;
    }

    /** A value in [0, 1) that changes with the place and the hour. */
    private static double variation(double lat, double lon, long time) {
        long seed = Double.doubleToLongBits(lat) * 31 + Double.doubleToLongBits(lon) * 17 + time / 3600;
        seed = (seed ^ (seed >>> 33)) * 0xff51afd7ed558ccdL;
        return ((seed ^ (seed >>> 33)) >>> 11) / (double) (1L << 53);
    }
}

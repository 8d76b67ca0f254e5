/*
 * Stand-in for Google's geocoding web service, which can't be had here. It answers
 * GET <base>?address=<text>&sensor=false with the JSON that WeatherActivity's
 * LocationSuccessListener reads, looking the place up in the small table below: the text before
 * the first comma names the place, in any case. An unknown place answers an empty results array.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingService implements HttpHandler {
    /** Place, region, country, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"Cupertino", "California", "United States", 37.323, -122.0322},
            {"San Francisco", "California", "United States", 37.7749, -122.4194},
            {"New York", "New York", "United States", 40.7128, -74.006},
            {"Anchorage", "Alaska", "United States", 61.2181, -149.9003},
            {"London", "England", "United Kingdom", 51.5074, -0.1278},
            {"Paris", "Ile-de-France", "France", 48.8566, 2.3522},
            {"Tokyo", "Tokyo", "Japan", 35.6762, 139.6503},
            {"Sydney", "New South Wales", "Australia", -33.8688, 151.2093},
    };

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = ForecastService.param(exchange.getRequestURI().getRawQuery(), "address").split(",")[0].trim();
        JSONObject response = new JSONObject();
        try {
            JSONArray results = new JSONArray();
            for (Object[] place : PLACES) {
                if (((String) place[0]).equalsIgnoreCase(name)) {
                    results.put(new JSONObject()
                            .put("address_components", new JSONArray()
                                    .put(component(place[0], "locality"))
                                    .put(component(place[1], "administrative_area_level_1"))
                                    .put(component(place[2], "country")))
                            .put("formatted_address", place[0] + ", " + place[1] + ", " + place[2])
                            .put("geometry", new JSONObject().put("location",
                                    new JSONObject().put("lat", place[3]).put("lng", place[4]))));
                }
            }
            response.put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ForecastService.reply(exchange, 200, response.toString());
    }

    private static JSONObject component(Object name, String type) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name)
                .put("types", new JSONArray().put(type).put("political"));
    }
}

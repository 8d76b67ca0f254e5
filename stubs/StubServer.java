/*
 * Starts the stand-ins of this folder on 127.0.0.1 (a free port) and points the app's service
 * addresses (the system properties weather.forecast.url and weather.geocode.url) at them.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StubServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/forecast/", new ForecastService());
            server.createContext("/geocode/json", new GeocodingService());
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("weather.forecast.url", base + "/forecast/");
        System.setProperty("weather.geocode.url", base + "/geocode/json");
    }
}

package com.zenratia.temperature.checker;

import java.nio.file.Paths;

import weather.WeatherServer;

/** Starts the weather stand-in once for the test JVM, on a free port, and points the app at it. */
final class WeatherStandIn {

    static void start() throws Exception {
        if (System.getProperty("weather.server") == null) {
            int port = new WeatherServer(Paths.get("stubs/weather/cities.csv")).start(0).getAddress().getPort();
            System.setProperty("weather.server", "http://localhost:" + port);
            System.setProperty("weather.appid", "test-app-id");
        }
    }
}

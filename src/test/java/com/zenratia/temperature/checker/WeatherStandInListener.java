/*
 * Runs once before the whole test run, so every test class shares one server and the same two
 * system properties.
 */
package com.zenratia.temperature.checker;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.Paths;

import weather.WeatherServer;

/**
 * Starts the weather stand-in on a free local port before any test runs, unless weather.server
 * is given, and points the app's settings at it.
 */
public class WeatherStandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("weather.server") == null) {
            // Port 0 lets the system choose a free port; the cities file path resolves against the
            // working directory.
            int port = new WeatherServer(Paths.get("stubs/weather/cities.csv")).start(0).getAddress().getPort();
            System.setProperty("weather.server", "http://localhost:" + port);
            System.setProperty("weather.appid", "test-app-id");
        }
    }
}

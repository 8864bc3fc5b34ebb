/*
 * Builds the weather endpoints once, when the class loads, from a server root read from system
 * properties. It also turns kelvin into display text and pairs enter and exit animations for
 * screens.
 */
package com.zenratia.temperature.checker;

import android.app.Activity;

import java.util.Locale;

/**
 * The weather server's settings and the helpers the screens share. The server's address and app
 * id are the system properties weather.server and weather.appid (default the public service).
 */
public class AppConstants {

    /**
     * Read only once, when the class loads, so changing the property later leaves every URL below
     * unchanged.
     */
    public static final String Openweb_weather_server = System.getProperty("weather.server", "https://api.openweathermap.org");
    public static final String Openweb_weather_url = Openweb_weather_server + "/data/2.5/weather";
    public static final String Openweb_forecast_url = Openweb_weather_server + "/data/2.5/forecast";
    public static final String Openweb_find_url = Openweb_weather_server + "/data/2.5/find";
    public static final String Openweb_weather_app_id = System.getProperty("weather.appid", "");

    /**
     * Turns a temperature in kelvin into a whole-degree text: mode 1 gives Celsius ("20 °C"), any
     * other mode Fahrenheit ("68 °F").
     */
    public static String temperatureConversion(float kelvin, int mode) {
        // Worked example: 293.15 K gives 20.0 °C, and for Fahrenheit 20 × 9 / 5 + 32 = 68, so mode
        // 0 gives "68 °F".
        double celsius = kelvin - 273.15;
        if (mode == 1) {
            // Locale.US keeps the digits ASCII whatever the device locale. Math.round rounds
            // halves upward, so 20.5 gives 21 and -0.5 gives 0.
            return String.format(Locale.US, "%d °C", Math.round(celsius));
        }
        return String.format(Locale.US, "%d °F", Math.round(celsius * 9.0 / 5.0 + 32.0));
    }

    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}

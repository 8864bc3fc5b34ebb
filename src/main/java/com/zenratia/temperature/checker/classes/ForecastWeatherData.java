/*
 * Carries one forecast entry with its values already formatted as display text, such as "20 °C" or
 * "5.0 m/s". The forecast parser leaves row_id and weather_image unset.
 */
package com.zenratia.temperature.checker.classes;

import android.graphics.Bitmap;

/**
 * One 3-hour forecast entry, as SqliteForecast stores it.
 */
public class ForecastWeatherData {
    public int row_id;

    public String date_time;
    public String forecast_date;
    public String forecast_time;
    public String forecast_date_time;
    public String humidity;
    public String pressure;
    public String rainVolumeForLast3Hours;
    public String sunRise;
    public String sunSet;
    public String temperature_celsius;
    public String temperature_fahrenheit;
    public String weatherIcon;
    public String weatherMainDescription;
    public String weatherSubDescription;
    public String windDegree;
    public String windSpeed;
    public String windDirection;
    public Bitmap weather_image;
}

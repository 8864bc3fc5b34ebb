/*
 * Holds a city name for the forecast request and a "name, country" label for the list.
 */
package com.zenratia.temperature.checker.classes;

/**
 * One city found by the city search.
 */
public class PredictionsData {
    public String place_name;
    public String place_address;
}

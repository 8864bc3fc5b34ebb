/*
 * Holds one date as the stored dd-MM-yyyy text, with its day, month and year as separate strings.
 */
package com.zenratia.temperature.checker.classes;

/**
 * One stored forecast date (day-month-year) and its parts.
 */
public class ForecastDateData {
    public String forecast_date;
    public String forecast_day;
    public String forecast_month;
    public String forecast_year;
}

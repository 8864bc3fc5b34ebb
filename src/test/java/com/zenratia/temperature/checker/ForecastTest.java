/*
 * Covers the forecast screen end to end: city search suggestions, picking a city, the dates
 * spinner and the rows of a date, plus the SQLite store behind them. setUp reaches the screen the
 * way a user does, by clicking the home entry and building the activity from the intent that click
 * started. The search and forecast tests rely on the weather server started before the run. They
 * wait with Device.await because results arrive asynchronously.
 */
package com.zenratia.temperature.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratia.temperature.checker.adapters.ForecastRecyclerAdapter;
import com.zenratia.temperature.checker.classes.ForecastDateData;
import com.zenratia.temperature.checker.classes.ForecastWeatherData;
import com.zenratia.temperature.checker.sqlite.SqliteForecast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    ForecastActivity forecast;

    @Before
    public void setUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_txt_forecast).performClick();
        forecast = Robolectric.buildActivity(ForecastActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchPickAndShowForecastOfADate() throws Exception {
        ListView predictions = forecast.findViewById(R.id.forecast_lv_predictions);
        Spinner dates = forecast.findViewById(R.id.forecast_spn_dates);
        RecyclerView rows = forecast.findViewById(R.id.forecast_rv_forecast);

        // Typing three letters triggers the suggestion lookup; the test waits until the list has
        // an adapter, then expects exactly one match.
        forecast.edt_search.setText("lon");
        Device.await(() -> predictions.getAdapter() != null);
        assertEquals(1, predictions.getCount());
        TextView row = predictions.getAdapter().getView(0, null, predictions).findViewById(R.id.predictions_row_txt_name);
        assertEquals("London, GB", row.getText().toString());

        // Clicking the suggestion fetches that city's forecast; each date must read as two digits,
        // two digits and a four-digit year, and the spinner holds one entry per stored date.
        predictions.performItemClick(null, 0, 0);
        Device.await(() -> rows.getAdapter() != null);
        String first_date = forecast.forecast_dates.get(0).forecast_date;
        assertTrue(first_date, first_date.matches("\\d\\d-\\d\\d-\\d{4}"));
        assertEquals(dates.getCount(), forecast.forecast_dates.size());
        int rows_of_date = 0;
        for (ForecastDateData date : forecast.forecast_dates) {
            rows_of_date += forecast.sqlite_forecast.getSingleForecastData(date.forecast_date).size();
        }
        // Summed over every date, the store must hold 40 rows from the fetched forecast.
        assertEquals(40, rows_of_date);

        ForecastRecyclerAdapter adapter = (ForecastRecyclerAdapter) rows.getAdapter();
        assertEquals(forecast.sqlite_forecast.getSingleForecastData(first_date).size(), adapter.getItemCount());
        // The holder is created and bound by hand so the first row's views can be read without
        // laying out the list.
        ForecastRecyclerAdapter.MyViewHolder holder = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(holder, 0);
        TextView celsius = holder.itemView.findViewById(R.id.weather_row_txt_temp_celsius);
        assertTrue(celsius.getText().toString().matches("-?\\d+ °C"));
        assertEquals("Rain", ((TextView) holder.itemView.findViewById(R.id.weather_row_txt_desc_main)).getText().toString());
        assertEquals("SW", ((TextView) holder.itemView.findViewById(R.id.weather_row_txt_wind_direction)).getText().toString());
    }

    @Test
    public void unknownCityShowsErrorAndLeavesScreen() throws Exception {
        forecast.edt_search.setText("Atlantis");
        Device.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No city found!", ShadowToast.getTextOfLatestToast());

        // Running the forecast task directly for the unknown city must show a second toast and
        // leave the spinner with no adapter; waiting on the toast count tells the two toasts
        // apart.
        forecast.new GetForecastTask().execute("Atlantis");
        Device.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No forecast for this city!", ShadowToast.getTextOfLatestToast());
        assertNull(((Spinner) forecast.findViewById(R.id.forecast_spn_dates)).getAdapter());
    }

    /**
     * Builds a row with every text field set to "1", so that rows differ only in their date and
     * icon.
     */
    ForecastWeatherData row(String date, String icon) {
        ForecastWeatherData data = new ForecastWeatherData();
        data.date_time = data.forecast_time = data.forecast_date_time = data.humidity = data.pressure = "1";
        data.rainVolumeForLast3Hours = data.sunRise = data.sunSet = data.temperature_celsius = "1";
        data.temperature_fahrenheit = data.weatherMainDescription = data.weatherSubDescription = "1";
        data.windDegree = data.windSpeed = data.windDirection = "1";
        data.forecast_date = date;
        data.weatherIcon = icon;
        return data;
    }

    @Test
    public void storeKeepsDatesOnceRowsPerDateAndDefaultIcon() {
        SqliteForecast store = new SqliteForecast(RuntimeEnvironment.getApplication()).open();
        // Two rows share a date, and one uses the icon code "99x", which the test expects to fall
        // back to the default weather drawable.
        store.InsertForecastData(row("05-11-2020", "01d"));
        store.InsertForecastData(row("05-11-2020", "99x"));
        store.InsertForecastData(row("06-11-2020", "10n"));

        // Dates come back once each, and forecast_month holds the middle part of the dd-MM-yyyy
        // text, "11" here.
        List<ForecastDateData> dates = store.getForecastDatesList();
        assertEquals(2, dates.size());
        assertEquals("11", dates.get(0).forecast_month);
        List<ForecastWeatherData> rows = store.getSingleForecastData("05-11-2020");
        assertEquals(2, rows.size());
        Bitmap fallback = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.ic_default_weather);
        // Rows come back in insertion order: the second row's unknown icon gives the default
        // bitmap, and the first row's "01d" gives a different one.
        assertTrue(rows.get(1).weather_image.sameAs(fallback));
        assertTrue(!rows.get(0).weather_image.sameAs(fallback));

        store.deleteAllForecastData();
        assertEquals(0, store.getForecastDatesList().size());
        store.close();
    }
}

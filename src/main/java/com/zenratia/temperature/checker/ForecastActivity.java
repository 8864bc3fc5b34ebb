/*
 * One screen runs a three-step flow. Each edit of the search text starts a background city lookup
 * that fills the list. Tapping a result fetches that city's forecast, replaces every row in
 * SqliteForecast and fills the date spinner, and choosing a date loads that date's rows into the
 * RecyclerView. array_predictions and forecast_dates map list and spinner positions back to data,
 * and the database stays open from onCreate to onDestroy.
 */
package com.zenratia.temperature.checker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratia.temperature.checker.adapters.ForecastRecyclerAdapter;
import com.zenratia.temperature.checker.adapters.PlacePredictionsAdapter;
import com.zenratia.temperature.checker.classes.ForecastDateData;
import com.zenratia.temperature.checker.classes.ForecastWeatherData;
import com.zenratia.temperature.checker.classes.PredictionsData;
import com.zenratia.temperature.checker.sqlite.SqliteForecast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * City forecast: the typed text searches the weather server's cities, a picked city's 5-day/3-hour
 * forecast is stored in SqliteForecast, and the rows of the chosen date are shown.
 */
public class ForecastActivity extends AppCompatActivity {

    /**
     * Eight 45° compass sectors in clockwise order from north; the index arithmetic in
     * GetForecastTask depends on this order and this length.
     */
    static final String[] WIND_DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    EditText edt_search;
    ListView lv_predictions;
    Spinner spn_dates;
    RecyclerView rv_forecast;

    ArrayList<PredictionsData> array_predictions = new ArrayList<>();
    List<ForecastDateData> forecast_dates = new ArrayList<>();
    SqliteForecast sqlite_forecast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);

        // Opened once for the screen's life and used both by the date listener on the main thread
        // and by GetForecastTask in the background.
        sqlite_forecast = new SqliteForecast(this).open();

        edt_search = findViewById(R.id.forecast_edt_search);
        lv_predictions = findViewById(R.id.forecast_lv_predictions);
        spn_dates = findViewById(R.id.forecast_spn_dates);
        rv_forecast = findViewById(R.id.forecast_rv_forecast);
        rv_forecast.setLayoutManager(new LinearLayoutManager(this));

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text starts no search. Every other change starts its
                // own task, and whichever task finishes last fills the list.
                if (s.toString().trim().length() > 0) {
                    new SearchCityTask().execute(s.toString().trim());
                }
            }
        });

        lv_predictions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes array_predictions, the same list the shown adapter was
                // built from, so rows and data stay aligned. Only the city name is sent, not the
                // country.
                new GetForecastTask().execute(array_predictions.get(position).place_name);
            }
        });

        spn_dates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // forecast_dates keeps the dates in the spinner's order, so the position selects
                // the matching dd-MM-yyyy string for the query.
                ArrayList<ForecastWeatherData> forecast_list = new ArrayList<ForecastWeatherData>(
                        sqlite_forecast.getSingleForecastData(forecast_dates.get(position).forecast_date));
                // A fresh adapter on each selection replaces the shown rows rather than updating
                // them.
                rv_forecast.setAdapter(new ForecastRecyclerAdapter(ForecastActivity.this, forecast_list));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sqlite_forecast.close();
    }

    /** Sends a request to the weather server with the city name and gives its JSON answer. */
    static JSONObject GetWeatherServer(String url, String city) throws Exception {
        // RestClient URL-encodes the city into q and the trimmed app id into appid. execute(0)
        // blocks on the network, so callers run this off the main thread.
        RestClient client = new RestClient(url);
        client.addParam("q", city);
        client.addParam("appid", AppConstants.Openweb_weather_app_id.trim());
        client.execute(0);
        // An error status still yields a body, so parsing can succeed here. The callers' lookups
        // of missing keys then throw, and their catch turns that into null.
        return new JSONObject(client.getResponse());
    }

    /** Gives the matching cities, or null when the search fails or finds none. */
    public class SearchCityTask extends AsyncTask<String, Void, ArrayList<PredictionsData>> {

        @Override
        protected ArrayList<PredictionsData> doInBackground(String... query) {
            try {
                // Only the first query argument is used. Each result needs name and sys.country,
                // and one missing key throws and fails the whole search.
                JSONArray list = GetWeatherServer(AppConstants.Openweb_find_url, query[0]).getJSONArray("list");
                ArrayList<PredictionsData> predictions = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject city = list.getJSONObject(i);
                    PredictionsData prediction = new PredictionsData();
                    prediction.place_name = city.getString("name");
                    prediction.place_address = prediction.place_name + ", " + city.getJSONObject("sys").getString("country");
                    predictions.add(prediction);
                }
                // An empty result becomes null, so onPostExecute shows the same toast as for a
                // failure.
                return predictions.isEmpty() ? null : predictions;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PredictionsData> predictions) {
            if (predictions == null) {
                EUGeneralClass.ShowErrorToast(ForecastActivity.this, "No city found!");
                return;
            }
            // Replaced before the adapter is set, so item clicks index the list actually being
            // shown.
            array_predictions = predictions;
            lv_predictions.setAdapter(new PlacePredictionsAdapter(ForecastActivity.this, array_predictions));
        }
    }

    /** Stores the city's forecast in place of the old one and gives its dates, or null on failure. */
    public class GetForecastTask extends AsyncTask<String, Void, List<ForecastDateData>> {

        @Override
        protected List<ForecastDateData> doInBackground(String... city_name) {
            try {
                JSONObject forecast = GetWeatherServer(AppConstants.Openweb_forecast_url, city_name[0]);
                SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                SimpleDateFormat time_format = new SimpleDateFormat("HH:mm", Locale.US);

                JSONObject city = forecast.getJSONObject("city");
                // The server's times are Unix seconds, hence × 1000 for Date's milliseconds. They
                // are formatted in the device's default time zone, so 21600 s shows as 06:00 on a
                // UTC device.
                String sun_rise = time_format.format(new Date(city.getLong("sunrise") * 1000));
                String sun_set = time_format.format(new Date(city.getLong("sunset") * 1000));

                JSONArray list = forecast.getJSONArray("list");
                List<ForecastWeatherData> entries = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    JSONObject main = item.getJSONObject("main");
                    // Only the first weather condition of each entry is kept.
                    JSONObject weather = item.getJSONArray("weather").getJSONObject(0);
                    JSONObject wind = item.getJSONObject("wind");
                    // rain is absent for dry periods, so optJSONObject gives null instead of
                    // throwing, and the stored volume then falls back to zero.
                    JSONObject rain = item.optJSONObject("rain");
                    Date date = new Date(item.getLong("dt") * 1000);
                    float temp = (float) main.getDouble("temp");
                    // getDouble throws when deg is missing, and that one entry fails the whole
                    // forecast.
                    double wind_degree = wind.getDouble("deg");

                    ForecastWeatherData data = new ForecastWeatherData();
                    // Kept as the text of the Unix seconds, while forecast_date below is the value
                    // the spinner and the date query use.
                    data.date_time = String.valueOf(item.getLong("dt"));
                    data.forecast_date = date_format.format(date);
                    data.forecast_time = time_format.format(date);
                    data.forecast_date_time = item.getString("dt_txt");
                    // The raw temp is passed as kelvin to temperatureConversion, and both texts
                    // are stored so the adapter can show either unit.
                    data.temperature_celsius = AppConstants.temperatureConversion(temp, 1);
                    data.temperature_fahrenheit = AppConstants.temperatureConversion(temp, 0);
                    data.humidity = main.getInt("humidity") + " %";
                    data.pressure = main.getInt("pressure") + " hPa";
                    data.weatherIcon = weather.getString("icon");
                    data.weatherMainDescription = weather.getString("main");
                    data.weatherSubDescription = weather.getString("description");
                    data.windSpeed = wind.getDouble("speed") + " m/s";
                    data.windDegree = String.valueOf(wind_degree);
                    // Rounds the bearing to the nearest 45° sector, and the modulo folds 360 back
                    // to north. Example: 350 / 45 = 7.78 rounds to 8, and 8 % 8 = 0 gives "N"; 100
                    // / 45 = 2.22 rounds to 2, giving "E".
                    data.windDirection = WIND_DIRECTIONS[(int) Math.round(wind_degree / 45) % WIND_DIRECTIONS.length];
                    // The conditional's int 0 is promoted to double, so a dry entry stores "0.0",
                    // as does a rain object without a 3h value.
                    data.rainVolumeForLast3Hours = String.valueOf(rain == null ? 0 : rain.optDouble("3h", 0));
                    data.sunRise = sun_rise;
                    data.sunSet = sun_set;
                    entries.add(data);
                }

                // Parsing ends before any delete, so a failure mid-parse leaves the previous
                // forecast stored. Only one city's forecast is ever kept at a time.
                sqlite_forecast.deleteAllForecastData();
                for (ForecastWeatherData data : entries) {
                    sqlite_forecast.InsertForecastData(data);
                }
                // The dates are read back from the database rather than built from entries.
                return sqlite_forecast.getForecastDatesList();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ForecastDateData> dates) {
            // Null covers both network and parse failures, and the old spinner and list are left
            // as they were.
            if (dates == null) {
                EUGeneralClass.ShowErrorToast(ForecastActivity.this, "No forecast for this city!");
                return;
            }
            // Set before the spinner adapter, because setting the adapter can select position 0
            // and fire onItemSelected, which reads this list.
            forecast_dates = dates;
            List<String> date_names = new ArrayList<>();
            for (ForecastDateData date : dates) {
                date_names.add(date.forecast_date);
            }
            spn_dates.setAdapter(new ArrayAdapter<String>(ForecastActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, date_names));
        }
    }
}

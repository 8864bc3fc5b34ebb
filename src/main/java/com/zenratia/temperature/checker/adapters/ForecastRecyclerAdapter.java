/*
 * Shows a list of ForecastWeatherData as RecyclerView rows built from the row_weather_forecast
 * layout. RecyclerView calls onCreateViewHolder to inflate a row, and the row's MyViewHolder looks
 * up its ten views once. It then calls onBindViewHolder for each visible position to copy one
 * entry's trimmed text and its bitmap into those views. The adapter keeps the list reference it
 * was given, so getItemCount follows that list's current size.
 */
package com.zenratia.temperature.checker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratia.temperature.checker.R;
import com.zenratia.temperature.checker.classes.ForecastWeatherData;

import java.util.ArrayList;

 public class ForecastRecyclerAdapter  extends RecyclerView.Adapter<ForecastRecyclerAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor argument; passing null there makes getItemCount throw when
     * RecyclerView asks for the size.
     */
    ArrayList<ForecastWeatherData> array_forecast = new ArrayList<>();
    ForecastWeatherData forecast_data;


    Context mContext;

    public ForecastRecyclerAdapter(Context mContext,
                                  ArrayList<ForecastWeatherData> array_forecast) {
        this.mContext = mContext;
        this.array_forecast = array_forecast;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the row's layout parameters be read against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_weather_forecast, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // forecast_data is a shared field overwritten on every bind, so it only holds the current
        // row during this call.
        forecast_data = array_forecast.get(position);

        // Each string field is trimmed, so any null field in an entry throws a
        // NullPointerException during binding.
        String forecast_time = forecast_data.forecast_time.trim();
        String temperature_celsius = forecast_data.temperature_celsius.trim();
        String temperature_fahrenheit = forecast_data.temperature_fahrenheit.trim();
        String pressure = forecast_data.pressure.trim();
        String humidity = forecast_data.humidity.trim();
        String wind_speed = forecast_data.windSpeed.trim();
        String wind_direction = forecast_data.windDirection.trim();
        String weather_main_description = forecast_data.weatherMainDescription.trim();
        String weather_sub_description = forecast_data.weatherSubDescription.trim();
        // The bitmap is used as is; a null bitmap leaves the ImageView with no image.
        Bitmap weather_image = forecast_data.weather_image;


        // Every view is set on every bind because holders are reused for other positions; a view
        // left unset would keep the previous row's value.
        holder.img_temp.setImageBitmap(weather_image);
        holder.txt_date_time.setText(forecast_time);
        holder.txt_celsius.setText(temperature_celsius);
        holder.txt_fahrenheit.setText(temperature_fahrenheit);
        holder.txt_desc_main.setText(weather_main_description);
        holder.txt_desc_sub.setText(weather_sub_description);
        holder.txt_pressure.setText(pressure);
        holder.txt_humidity.setText(humidity);
        holder.txt_wind_speed.setText(wind_speed);
        holder.txt_wind_direction.setText(wind_direction);
    }

    @Override
    public int getItemCount() {
        return array_forecast.size();
    }

    /**
     * Inner, non-static class, so each holder keeps a reference to its enclosing adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_date_time, txt_celsius, txt_fahrenheit, txt_desc_main, txt_desc_sub,
                txt_pressure, txt_humidity, txt_wind_speed, txt_wind_direction;
        ImageView img_temp;

        /**
         * The findViewById lookups run once per inflated row, so later binds only assign values.
         */
        public MyViewHolder(View view) {
            super(view);
            txt_date_time = view.findViewById(R.id.weather_row_txt_datetime);
            txt_celsius = view.findViewById(R.id.weather_row_txt_temp_celsius);
            txt_fahrenheit = view.findViewById(R.id.weather_row_txt_temp_fahrenheit);
            txt_desc_main = view.findViewById(R.id.weather_row_txt_desc_main);
            txt_desc_sub = view.findViewById(R.id.weather_row_txt_desc_sub);
            txt_pressure = view.findViewById(R.id.weather_row_txt_pressure);
            txt_humidity = view.findViewById(R.id.weather_row_txt_humidity);
            txt_wind_speed = view.findViewById(R.id.weather_row_txt_wind_speed);
            txt_wind_direction = view.findViewById(R.id.weather_row_txt_wind_direction);
            img_temp = view.findViewById(R.id.weather_row_img_description);

        }

    }
}

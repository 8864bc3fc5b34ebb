/*
 * Wires three texts to open their screens with explicit intents, starting a new activity on every
 * tap.
 */
package com.zenratia.temperature.checker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The hub that "get started" opens: room temperature, the app booster and the city forecast.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        OpenOnClick(R.id.home_txt_room_temp, RoomTempActivity.class);
        OpenOnClick(R.id.home_txt_app_booster, AppAnalysisActivity.class);
        OpenOnClick(R.id.home_txt_forecast, ForecastActivity.class);
    }

    /**
     * The listener captures the screen class, so one helper serves every entry. A view id missing
     * from the layout makes findViewById return null and throw a NullPointerException here.
     */
    private void OpenOnClick(int view_id, final Class<?> screen) {
        findViewById(view_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }
}

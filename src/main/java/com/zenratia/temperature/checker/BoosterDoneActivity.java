/*
 * Shows the count text that the booster left in EUGeneralHelper.total_apps_killed. If the booster
 * has not run in this process, the field's initial value is shown.
 */
package com.zenratia.temperature.checker;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows how many apps the booster killed.
 */
public class BoosterDoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster_done);

        TextView txt_killed = findViewById(R.id.booster_done_txt_killed);
        txt_killed.setText(EUGeneralHelper.total_apps_killed);
    }
}

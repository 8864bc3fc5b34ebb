/*
 * Builds the version line from the build-time BuildConfig values; for example, name 1.2 and code 5
 * give "Version 1.2 (5)".
 */
package com.zenratia.temperature.checker;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        TextView txt_version = findViewById(R.id.info_txt_version);
        txt_version.setText("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }
}

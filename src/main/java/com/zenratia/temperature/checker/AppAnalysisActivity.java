/*
 * Tapping the analyse text checks the usage-stats app-op on every tap. After the user grants it in
 * the settings screen, the next tap opens BoostingAppsActivity. While alive, the screen publishes
 * itself in a static field and clears that field when destroyed.
 */
package com.zenratia.temperature.checker;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app booster's first screen: "Analyse apps" opens BoostingAppsActivity once usage access is
 * granted, and the usage access settings before that.
 */
public class AppAnalysisActivity extends AppCompatActivity {

    /** Lets BoostingAppsActivity close this screen too. */
    public static Activity app_analysis_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_analysis);
        // Set before any tap can start BoostingAppsActivity, so the field always holds the newest
        // instance, and a later instance overwrites an earlier one.
        app_analysis_activity = this;

        findViewById(R.id.app_analysis_txt_analyse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grant is checked on each tap rather than once, because it can change while
                // the user is away in the settings screen.
                if (HasUsageAccess()) {
                    startActivity(new Intent(AppAnalysisActivity.this, BoostingAppsActivity.class));
                } else {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference must not keep a destroyed screen alive.
        if (app_analysis_activity == this) {
            app_analysis_activity = null;
        }
    }

    private boolean HasUsageAccess() {
        AppOpsManager app_ops = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // checkOpNoThrow gives a mode instead of throwing, and only MODE_ALLOWED counts, so
        // MODE_DEFAULT and MODE_IGNORED both lead to the settings screen.
        return app_ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}

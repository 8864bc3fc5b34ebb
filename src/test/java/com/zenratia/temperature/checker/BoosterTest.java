/*
 * Tests the app booster under Robolectric: the usage-access check on the analysis screen, the scan
 * that lists apps by recent foreground time, the cool-down that kills them, and the done screen.
 * The helpers fake the device through shadows by installing packages, adding usage records and
 * setting the usage-access mode. They must run before scan(), which builds the booster and waits
 * for its get_app_task. Results are read from the views and from the static
 * BoostingAppsActivity.array_running_apps.
 */
package com.zenratia.temperature.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a package with the shadow package manager, under the label the booster is expected
     * to show for it.
     */
    void installed(String package_name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = package_name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = package_name;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    void used(String package_name, long foreground_millis) {
        used(UsageStatsManager.INTERVAL_DAILY, package_name, foreground_millis);
    }

    /**
     * Adds one record to the interval's bucket, spanning from an hour ago to a minute ago, so it
     * lies within the last two days.
     */
    void used(int interval, String package_name, long foreground_millis) {
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(interval,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(package_name)
                        .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 60000)
                        .setTotalTimeInForeground(foreground_millis).build());
    }

    /**
     * Sets the usage-stats app op for this app's own uid and package.
     */
    void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    BoostingAppsActivity scan() throws Exception {
        BoostingAppsActivity booster = Robolectric.buildActivity(BoostingAppsActivity.class).setup().get();
        // Building the activity starts the scan; waiting on the task lets its result post before
        // the list and views are read.
        Device.await(booster.get_app_task);
        return booster;
    }

    @Test
    public void analysisAsksForUsageAccessThenOpensBooster() {
        // With access ignored, the click must open usage-access settings; once access is allowed,
        // the same click opens the booster.
        usageAccess(AppOpsManager.MODE_IGNORED);
        AppAnalysisActivity analysis = Robolectric.buildActivity(AppAnalysisActivity.class).setup().get();
        analysis.findViewById(R.id.app_analysis_txt_analyse).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(analysis).getNextStartedActivity().getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        analysis.findViewById(R.id.app_analysis_txt_analyse).performClick();
        assertEquals(BoostingAppsActivity.class.getName(), shadowOf(analysis).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanListsBusyInstalledAppsOnceAndCoolDownKillsThem() throws Exception {
        installed("com.example.game", "Game");
        installed("com.example.notes", "Notes");
        // The test expects only the game, listed once despite its two daily records; the notes at
        // 90000 ms, the package with no install and this app's own package add no row.
        used("com.example.game", 200000);
        used("com.example.game", 150000);
        used("com.example.notes", 90000);
        // A year's total is no use in the last two days.
        used(UsageStatsManager.INTERVAL_YEARLY, "com.example.notes", 900000);
        used("com.example.removed", 500000);
        used(app.getPackageName(), 500000);

        BoostingAppsActivity booster = scan();
        assertEquals(1, BoostingAppsActivity.array_running_apps.size());
        assertEquals("Game", BoostingAppsActivity.array_running_apps.get(0).label);
        assertEquals(View.VISIBLE, booster.findViewById(R.id.boosting_apps_rel_cool_down).getVisibility());

        booster.findViewById(R.id.boosting_apps_rel_cool_down).performClick();
        // The shadow keeps the package last given to killBackgroundProcesses; the same click must
        // also start the done screen and finish the booster.
        assertEquals("com.example.game", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        Intent done = shadowOf(booster).getNextStartedActivity();
        assertEquals(BoosterDoneActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(booster.isFinishing());
        // The done screen is built from the started intent, so the killed count of one reaches it
        // only through that intent.
        BoosterDoneActivity done_screen = Robolectric.buildActivity(BoosterDoneActivity.class, done).setup().get();
        assertEquals("1 Apps killed...", ((TextView) done_screen.findViewById(R.id.booster_done_txt_killed)).getText().toString());
    }

    @Test
    public void emptyScanHidesListAndBackClosesBothScreens() throws Exception {
        // Built first so that the booster's back press has this screen to close; with no usage
        // records, the scan finds nothing.
        AppAnalysisActivity analysis = Robolectric.buildActivity(AppAnalysisActivity.class).setup().get();
        BoostingAppsActivity booster = scan();
        assertEquals(View.GONE, booster.findViewById(R.id.boosting_apps_rv_apps).getVisibility());
        assertEquals(View.GONE, booster.findViewById(R.id.boosting_apps_rel_cool_down).getVisibility());

        booster.onBackPressed();
        assertTrue(booster.isFinishing());
        assertTrue(analysis.isFinishing());
    }
}

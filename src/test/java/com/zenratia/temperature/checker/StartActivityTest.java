/*
 * Tests the launcher screen: phone, room and city temperatures, location permission and GPS
 * prompts, the info screen, the back-press exit flow, the location helper and the Kelvin
 * conversion. setUp gives every test a battery at 34.7 °C, an enabled GPS provider and the
 * geocoder city London, but grants no location permission. Tests that need a fix therefore grant
 * it before launch or answer the permission request. launch() keeps the controller in a field so a
 * test can drive the rest of the lifecycle.
 */
package com.zenratia.temperature.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zenratia.temperature.checker.classes.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class StartActivityTest {

    Application app;
    ShadowLocationManager location_manager;
    /**
     * The controller of the most recently launched screen, kept for tests that pause, stop and
     * destroy it.
     */
    ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.battery(347);
        location_manager = shadowOf(app.getSystemService(LocationManager.class));
        location_manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CityGeocoder.city = "London";
    }

    StartActivity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // The cast holds only while the launcher intent resolves to StartActivity.
        return (StartActivity) controller.get();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Delivers a fix at the given latitude and a fixed longitude to every listener of that
     * provider. It then idles the main looper so the screen handles the fix before this returns.
     */
    Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-0.1278);
        location_manager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    @Test
    public void launcherShowsPhoneTemperature() throws Exception {
        // 347 tenths is 34.7 °C; the test expects the whole degrees, 34, with no space before the
        // unit.
        assertEquals("34°C", text(launch(), R.id.start_txt_phone_temp));
    }

    @Test
    public void roomTemperatureIsBatteryEstimateWithoutSensor() throws Exception {
        // Without an ambient sensor, the room value is estimated from the battery: 29.0 °C for a
        // 34.7 °C battery.
        assertEquals("29.0°C", text(launch(), R.id.start_txt_room_temp));
    }

    @Test
    public void roomTemperatureComesFromAmbientSensor() throws Exception {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        sensors.addSensor(sensor);
        StartActivity activity = launch();

        // The sensor is registered before launch so the screen can listen to it; the event's first
        // value, 22.5, then replaces the battery estimate.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{22.5f}).build());

        assertEquals("22.5°C", text(activity, R.id.start_txt_room_temp));
    }

    @Test
    public void cityTemperatureAfterApproximatePermissionAndFix() throws Exception {
        StartActivity activity = launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[1]);

        // The user allows approximate location only.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The results mark fine as denied and coarse as granted, in the order asked, and the
        // screen must still start listening for a fix.
        activity.onRequestPermissionsResult(activity.GPS_REQUEST, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        fix(LocationManager.GPS_PROVIDER, 51.5074);
        Device.await(activity.get_open_weather_task);

        assertEquals("London", activity.current_city);
        assertTrue(text(activity, R.id.start_txt_city_temp), text(activity, R.id.start_txt_city_temp).matches("-?\\d+ °C"));
        assertTrue(activity.city_temperature_fahrenheit.matches("-?\\d+ °F"));

        // The helper's updates end with the screen.
        controller.pause().stop().destroy();
        assertEquals(0, location_manager.getLocationUpdateListeners().size());
    }

    @Test
    public void unknownCityLeavesCityText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the geocoder naming a city the weather lookup cannot match, the task still runs,
        // but the city text keeps its "--".
        CityGeocoder.city = "Atlantis";
        StartActivity activity = launch();
        fix(LocationManager.GPS_PROVIDER, 51.5074);
        Device.await(activity.get_open_weather_task);

        assertEquals("--", text(activity, R.id.start_txt_city_temp));
    }

    @Test
    public void noCityShowsErrorAndNoFixFetchesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CityGeocoder.city = null;
        StartActivity activity = launch();
        fix(LocationManager.GPS_PROVIDER, 51.5074);
        // A null locality must show the error toast as soon as the fix is handled, without waiting
        // for any task.
        assertEquals("No data for location found!", ShadowToast.getTextOfLatestToast());

        // A fix at latitude 0 counts as no fix.
        CityGeocoder.city = "London";
        // CheckGPSStatus is called again so the screen listens for the next fix; that fix must
        // start no weather task.
        activity.CheckGPSStatus();
        fix(LocationManager.GPS_PROVIDER, 0);
        assertNull(activity.get_open_weather_task);
    }

    @Test
    public void gpsOffAsksToEnableIt() throws Exception {
        location_manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StartActivity activity = launch();

        // With GPS off, the launch shows the GPS dialog, and its yes button opens location
        // settings for a result.
        assertEquals("GPS Location", Device.dialogHeader());
        Device.clickDialog(R.id.dialog_conform_btn_yes);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Back from the settings with GPS on, the city temperature loads.
        location_manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Even a cancelled result makes the screen check GPS again, now on and permitted, so the
        // next fix starts the weather task.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        fix(LocationManager.GPS_PROVIDER, 51.5074);
        Device.await(activity.get_open_weather_task);
        assertTrue(text(activity, R.id.start_txt_city_temp).matches("-?\\d+ °C"));
    }

    @Test
    public void infoIconOpensInfoScreenWithVersion() throws Exception {
        StartActivity activity = launch();
        activity.findViewById(R.id.img_info).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        // The info screen shows the version name followed by the version code in brackets.
        assertEquals("Version 1.15 (15)", text(info, R.id.info_txt_version));
    }

    @Test
    public void backShowsExitDialogOrExitScreen() throws Exception {
        StartActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Exit", Device.dialogHeader());
        // No dismisses the exit dialog and keeps the screen; yes finishes it.
        Device.clickDialog(R.id.dialog_conform_btn_no);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Device.clickDialog(R.id.dialog_conform_btn_yes);
        assertTrue(activity.isFinishing());

        // A Play Store user who is online and not ad-free gets the exit screen.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        StartActivity second = launch();
        second.onBackPressed();
        AlertDialog exit_screen = (AlertDialog) ShadowDialog.getLatestDialog();
        exit_screen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void locationHelperReadsNetworkThenGps() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location_manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StartActivity activity = launch();
        LocationHelper helper = new LocationHelper(activity);
        assertTrue(helper.checkPlayServices());

        // With only a GPS fix, the helper returns it; after a network fix, a new helper returns
        // the network location instead.
        Location gps = fix(LocationManager.GPS_PROVIDER, 51.5);
        assertEquals(gps.getLatitude(), helper.getLocation().getLatitude(), 0);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 48.8);
        assertEquals(network.getLatitude(), new LocationHelper(activity).getLocation().getLatitude(), 0);

        int listeners = location_manager.getLocationUpdateListeners().size();
        // A second buildGoogleApiClient call must not register another listener, so the count
        // grows by exactly one.
        helper.buildGoogleApiClient();
        helper.buildGoogleApiClient();
        assertEquals(listeners + 1, location_manager.getLocationUpdateListeners().size());
        // getAddress goes through the shadowed geocoder, which always returns one address.
        assertNotNull(helper.getAddress(51.5, -0.1));
    }

    @Test
    public void kelvinConversionInBothModes() {
        // Mode 1 gives Celsius and mode 0 Fahrenheit, both as whole numbers: 293.15 K is 20 °C or
        // 68 °F, and 245.15 K is -28 °C or -18.4 °F, shown as -18.
        assertEquals("20 °C", AppConstants.temperatureConversion(293.15f, 1));
        assertEquals("68 °F", AppConstants.temperatureConversion(293.15f, 0));
        assertEquals("-18 °F", AppConstants.temperatureConversion(245.15f, 0));
    }
}

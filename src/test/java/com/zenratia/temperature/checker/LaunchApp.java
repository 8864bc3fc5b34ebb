/*
 * Renders the launcher screen once, for a person to look at rather than to assert on. The device
 * is faked before launch; the GPS fix is delivered after launch, once the screen is listening, and
 * the test waits for the city temperature before dumping texts and drawing the decor view.
 */
package com.zenratia.temperature.checker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as the launcher does, on a device with a battery at 31 °C and a
 * GPS fix in London, prints the texts on its screen and saves it as target/start-screen.png.
 * Run it with the README's start command (the surefire run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CityGeocoder.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 310 tenths is 31 °C; the fine-location grant and the enabled GPS provider let the start
        // screen listen for a fix.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 310));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location_manager = app.getSystemService(LocationManager.class);
        shadowOf(location_manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CityGeocoder.city = "London";

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        shadowOf(location_manager).simulateLocation(fix);
        // Waits at most 50 × 100 ms, that is 5 s, while the city temperature still reads "--",
        // idling the main looper each round so the weather result can post; on timeout, the screen
        // is captured as it stands.
        for (int i = 0; i < 50 && ((TextView) activity.findViewById(R.id.start_txt_city_temp)).getText().equals("--"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        PrintTexts(screen);
        // NATIVE graphics mode makes this draw real pixels; the file goes under target relative to
        // the working directory, and the FileOutputStream throws if that directory does not exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }

    /**
     * Walks the view tree depth first, printing visible TextViews; a hidden or gone ViewGroup is
     * still entered, so its visible children print too.
     */
    private static void PrintTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PrintTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks navigation from the start and home screens and the room temperature gauge, on a device
 * whose battery reads 34.7 °C from setUp.
 */
package com.zenratia.temperature.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.github.anastr.speedviewlib.SpeedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Device.battery(347);
    }

    /**
     * Clicks the view and returns the class of the activity that click started; it throws a
     * NullPointerException if nothing was started.
     */
    String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void getStartedOpensHomeWhoseEntriesOpenTheScreens() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), opened(start, R.id.start_rel_get_started));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(RoomTempActivity.class.getName(), opened(home, R.id.home_txt_room_temp));
        assertEquals(AppAnalysisActivity.class.getName(), opened(home, R.id.home_txt_app_booster));
        assertEquals(ForecastActivity.class.getName(), opened(home, R.id.home_txt_forecast));
    }

    @Test
    public void roomGaugeShowsBatteryEstimateAndConvertsBothWays() {
        RoomTempActivity room = Robolectric.buildActivity(RoomTempActivity.class).setup().get();
        SpeedView gauge = room.findViewById(R.id.room_temp_speed_view);
        TextView temperature = room.findViewById(R.id.room_temp_txt_temperature);
        TextView convert = room.findViewById(R.id.phone_temp_txt_convert);

        // The gauge has three colour sections, the third using the high-indicator colour; with no
        // ambient sensor, the reading is 29.0 °C.
        assertEquals(3, gauge.getSections().size());
        assertEquals(room.getColor(R.color.speed_indicator_high_color), gauge.getSections().get(2).getColor());
        assertEquals("29.0 °C", temperature.getText().toString());
        assertEquals(29f, gauge.getSpeed(), 0);

        room.findViewById(R.id.phone_temp_rel_convert).performClick();
        // 29.0 °C converts to 84.2 °F, shown as 84; the gauge maximum moves from 60 to 140, which
        // is 60 °C in Fahrenheit.
        assertEquals("84 °F", temperature.getText().toString());
        assertEquals("Convert to Celsius", convert.getText().toString());
        assertEquals(140f, gauge.getMaxSpeed(), 0);
        assertEquals(84f, gauge.getSpeed(), 0);

        room.findViewById(R.id.phone_temp_rel_convert).performClick();
        // Converting back restores the one-decimal Celsius text and the 60 maximum; it is not
        // recomputed from 84 °F, which would give 28.9.
        assertEquals("29.0 °C", temperature.getText().toString());
        assertEquals("Convert to Fahrenheit", convert.getText().toString());
        assertEquals(60f, gauge.getMaxSpeed(), 0);

        // The toolbar's home item finishes the screen.
        room.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(room.isFinishing());
    }
}

/*
 * Shows a room temperature on a gauge and a text label. The reading comes from the ambient
 * temperature sensor when the device has one, and otherwise from an estimate based on battery
 * broadcasts. onResume picks the source and registers its listener, and onPause unregisters the
 * same source, chosen by the is_battery flag. Both sources write room_temperature and
 * temp_fahrenheit, and the convert row's click handler reads them when switching units. Each
 * resume also runs the ad consent checks, which either load a banner into the ad container or hide
 * it.
 */
package com.zenratia.temperature.checker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.github.anastr.speedviewlib.SpeedView;
import com.github.anastr.speedviewlib.components.Style;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class RoomTempActivity extends AppCompatActivity {

    SpeedView indicator_speed_view;
    TextView txt_room_temperature, txt_convert;
    /**
     * Always holds Celsius, whichever source and unit is active; Fahrenheit is derived from it on
     * demand.
     */
    float room_temperature = 0.0f;
    boolean isFahrenheit = false;
    RelativeLayout rel_convert, rel_ad_layout;
    /**
     * Truncated to a whole degree by the int cast in every place it is computed.
     */
    int temp_fahrenheit;
    /**
     * Passed to the consent process and cleared in onDestroy.
     */
    public static Activity room_temp_activity;

    SensorManager mySensorManager;
    SensorEventListener AmbientTemperatureSensorListener;
    Sensor AmbientTemperatureSensor;

    BatteryReceiver myBatInfoReceiver;
    /**
     * Set once the battery fallback is chosen; onPause reads it to decide which of the two
     * listeners to remove.
     */
    boolean is_battery=false;

    AdRequest banner_adRequest;
    AdView ad_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_room_temp);

        // Assigned before onResume runs, because the consent process there receives this
        // reference.
        room_temp_activity = this;

        EUGeneralHelper.is_show_open_ad = true;

        setupActionbar();
        SetView();
    }

    private void SetView() {
        indicator_speed_view = findViewById(R.id.room_temp_speed_view);
        indicator_speed_view.setWithTremble(false);

        // The section indexes 0 to 2 used below rely on the three sections created here.
        indicator_speed_view.makeSections(3, Color.CYAN, Style.BUTT);
        int lowsColor = ContextCompat.getColor(this,R.color.speed_indicator_low_color);
        int mediumColor = ContextCompat.getColor(this,R.color.speed_indicator_medium_color);
        int highsColor = ContextCompat.getColor(this,R.color.speed_indicator_high_color);
        indicator_speed_view.getSections().get(0).setColor(lowsColor);
        indicator_speed_view.getSections().get(1).setColor(mediumColor);
        indicator_speed_view.getSections().get(2).setColor(highsColor);

        indicator_speed_view.setMinSpeed(0);
        // The 0 to 60 range is the Celsius scale; the Fahrenheit branch raises it to 140 because
        // 60 °C equals 140 °F.
        indicator_speed_view.setMaxSpeed(60);

        txt_room_temperature = findViewById(R.id.room_temp_txt_temperature);
        rel_convert = findViewById(R.id.phone_temp_rel_convert);
        txt_convert = findViewById(R.id.phone_temp_txt_convert);

        // The label names the unit a tap switches to, so it starts on Fahrenheit while readings
        // show Celsius.
        txt_convert.setText("Convert to Fahrenheit");
        //Sensor Listener - Ambient Temperature
        AmbientTemperatureSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                    room_temperature = sensorEvent.values[0];
                    // Sensor updates change only the text, in the unit shown. The needle moves
                    // only when the unit is toggled.
                    if (isFahrenheit) {
                        // For example 22.3 °C gives 22.3 × 9 / 5 + 32 = 72.14, shown as 72 °F.
                        temp_fahrenheit = (int) (room_temperature * 9.0 / 5.0 + 32.0);
                        txt_room_temperature.setText(temp_fahrenheit + " °F");
                    } else {
                        txt_room_temperature.setText(room_temperature + " °C");
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };

        rel_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFahrenheit) {
                    txt_convert.setText("Convert to Fahrenheit");
                    isFahrenheit = false;

                    // The range is restored before speedTo so the Celsius value is placed on the 0
                    // to 60 scale.
                    indicator_speed_view.setMaxSpeed(60);
                    indicator_speed_view.speedTo(room_temperature);
                    txt_room_temperature.setText(room_temperature + " °C");
                } else {
                    // Recomputed from the latest Celsius reading because temp_fahrenheit is not
                    // updated while Celsius is shown and may be stale.
                    temp_fahrenheit = (int) (room_temperature * 9.0 / 5.0 + 32.0);
                    txt_convert.setText("Convert to Celsius");
                    isFahrenheit = true;

                    indicator_speed_view.setMaxSpeed(140);
                    indicator_speed_view.speedTo(temp_fahrenheit);
                    txt_room_temperature.setText(temp_fahrenheit + " °F");
                }
            }
        });
    }

    private void setupActionbar() {

        Toolbar mytoolbar = findViewById(R.id.toolbar_actionbar);

        TextView toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        toolbar_title_1.setText(getResources().getString(R.string.lbl_room));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_temperature));

        setSupportActionBar(mytoolbar);
        ActionBar action_bar = getSupportActionBar();

        action_bar.setDisplayShowTitleEnabled(false);
        action_bar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blank_menu, menu);
        // The inflated menu adds nothing to the action bar besides the back arrow set up in
        // setupActionbar.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow goes through onBackPressed, so it takes the same exit path as
            // the system back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Unregister Sensor Listener
        if (is_battery){
            // Must match the registration made in onResume, or the listener would keep receiving
            // updates while paused.
            unregisterReceiver(myBatInfoReceiver);
        }
        else {
            mySensorManager.unregisterListener(AmbientTemperatureSensorListener);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Sensor Manager Initialization
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        //Sensor Ambient Temperature
        AmbientTemperatureSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        // A device without this sensor gets null here, which switches to the battery estimate.
        if (AmbientTemperatureSensor != null) {
            //Register Sensor Listener
            mySensorManager.registerListener(AmbientTemperatureSensorListener, AmbientTemperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        else {
            //No ambient sensor: estimate from the battery temperature
            myBatInfoReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state as soon as it registers.
            registerReceiver(myBatInfoReceiver, filter);
            is_battery = true;
        }

        // Runs on every resume, so returning from the consent flow checks the ad settings again.
        AdMobConsent();
    }

    /**
     * Ads removed or no connection hides the ad area. An EEA user without a saved choice starts
     * the consent process, and every other case goes to AdsProcess.
     */
    private void AdMobConsent() {
        //Check if ads were removed or not
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            //Check Internet Connection is there or not
            if (EUGeneralClass.isOnline(RoomTempActivity.this)) {
                //Check for User is in EEA(EUROPEAN ECONOMIC AREA)
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    //Check User is selected[personalized,Non-Personalized] or Not
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(RoomTempActivity.this, room_temp_activity);
                    }
                } else {
                    //User is Outside EEA(EUROPEAN ECONOMIC AREA)
                    AdsProcess();
                }
            } else {
                //No Internet Connection
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        //Check if Selected PlayStoreOnly[GOOGLE_PLAY_STORE_USER_ONLY] or not
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The extras bundle, which asks for non-personalized ads, is attached only when the
        // preference below is set.
        extras.putString("npa", "1");

        //Check if Selected Ads should be shown non-personalized or not
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Each resume replaces the last banner instead of stacking another.
        if (ad_view != null) {
            rel_ad_layout.removeView(ad_view);
            ad_view.destroy();
        }
        ad_view = new AdView(RoomTempActivity.this);

        // Adaptive banner height depends on the screen width in dp, so the size is computed fresh
        // for each new banner.
        ad_view.setAdSize(getAdSize());

        ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        ad_view.loadAd(banner_adRequest);

        rel_ad_layout.addView(ad_view);
    }

    private AdSize getAdSize() {
        // Adaptive banner size for the current screen width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference must not keep a destroyed screen alive.
        if (room_temp_activity == this) {
            // Only cleared if it still points at this instance, so a newer instance that already
            // replaced it keeps its reference.
            room_temp_activity = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen(){
        // The flag is set before finishing so it is in place when the next screen shows.
        EUGeneralHelper.is_show_open_ad=true;
        finish();
        // Runs after finish so the exit animation replaces the default close transition.
        AppConstants.overridePendingTransitionExit(this);
    }

    //Battery Receiver Temperature
    class BatteryReceiver extends BroadcastReceiver
    {
        /**
         * Starts at -100, and the check in onReceive compares each new broadcast value against
         * -100.
         */
        private int temp = -100;

        public BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reported in tenths of a degree; a broadcast without this extra yields 0.
            temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            if (temp != -100) {
                // Battery temperature is in tenths of a degree; room is estimated 5 degrees lower
                room_temperature = (temp / 10) - 5;
                // Unlike the sensor listener, battery updates move the needle as well as the text.
                if(isFahrenheit){
                    temp_fahrenheit = (int) (room_temperature * 9.0 / 5.0 + 32.0);
                    indicator_speed_view.speedTo(temp_fahrenheit);
                    txt_room_temperature.setText(temp_fahrenheit + " °F");
                }
                else {
                    indicator_speed_view.speedTo(room_temperature);
                    txt_room_temperature.setText(room_temperature + " °C");
                }
            }
        }
    }
}

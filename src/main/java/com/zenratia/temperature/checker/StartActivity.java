/*
 * Shows the phone, room and city temperatures on the opening screen and hides ads once a
 * remove-ads purchase is recorded. Phone temperature is read once from the sticky battery
 * broadcast. Room temperature comes from the ambient temperature sensor registered in onResume, or
 * from a battery receiver that subtracts five degrees when the device has no such sensor. City
 * temperature follows a chain: GPS check, permission request, one fused location result, reverse
 * geocoding to a locality, then a background OpenWeather request whose result reaches the UI
 * through data_handler. Purchases of the remove-ads product set the REMOVE_ADS flag in FastSave,
 * which onResume and onBackPressed read to choose between the rectangle ad, hidden ad views and
 * the exit screen.
 */
package com.zenratia.temperature.checker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.api.Places;
import com.zenratia.temperature.checker.classes.LocationHelper;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import rb.exit.nativelibrary.MyExitView;

/**
 * Registered as the billing client's listener, so results of the purchase flow started in
 * InAppPurchase arrive in onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Set to this in SetView and handed to the exit dialog in onBackPressed.
     */
    Activity start_activity = null;
    /**
     * Created in onResume only when no ambient temperature sensor exists.
     */
    mBatInfoReceiver myBatInfoReceiver;
    /**
     * Records which room-temperature source onResume registered, so onPause unregisters the
     * matching one.
     */
    boolean battery = false;

    TextView txt_phone_temp, txt_room_temp, txt_city_temp;
    ImageView img_ad_free, img_info;
    Animation push_animation;

    SensorManager mySensorManager;
    Sensor AmbientTemperatureSensor;
    SensorEventListener AmbientTemperatureSensorListener;

    RelativeLayout rel_get_started;

    private BillingClient mBillingClient;

    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    AdView mAdView;

    //Location Details Variable
    double currentLatitude, currentLongitude;
    String current_address, current_city;
    LocationManager locationManager;
    /**
     * Used both as the permission request code and as the request code of the location settings
     * screen; the two results arrive in different callbacks.
     */
    int GPS_REQUEST = 1;
    LocationHelper locationHelper;

    /**
     * room_temperature is written by the sensor listener or the battery receiver; city_temperature
     * is written by the background weather task.
     */
    float room_temperature = 0, city_temperature = 0;
    /**
     * Written on the weather task's worker thread and read by data_handler on the main thread;
     * both stay empty until a response parses.
     */
    String city_temperature_celsius = "", city_temperature_fahrenheit ="";

    /**
     * Whole degrees Celsius, because the battery value is divided with integer arithmetic.
     */
    int phone_temperature;

    /**
     * Kept so HomeScreen can cancel a request still running; each geocoding pass replaces it with
     * a new task.
     */
    GetOpenWeatherTask get_open_weather_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_start);

        start_activity = this;
        EUGeneralHelper.is_show_open_ad = false;
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        // Must run before onBackPressed can open the exit screen.
        MyExitView.init(this);

        // The key is fetched only when it is still null or empty; Places is then initialized with
        // whatever value place_api_key holds.
        if (GetAPIKeyClass.place_api_key == null || GetAPIKeyClass.place_api_key.length() == 0) {
            GetAPIKeyClass get_api_key = new GetAPIKeyClass(this);
            get_api_key.GetPlaceAPIKey();
        }

        // Places may be initialized only once per process, so a second creation of this screen
        // skips it.
        if (!Places.isInitialized())
            Places.initialize(getApplicationContext(), GetAPIKeyClass.place_api_key);

        img_ad_free = findViewById(R.id.img_ad_free);
        img_info = findViewById(R.id.img_info);

        // Runs before the click listeners are set, so mBillingClient exists by the time the
        // ad-free button can reach InAppPurchase.
        InAppBillingSetup();

        txt_phone_temp = findViewById(R.id.start_txt_phone_temp);
        txt_room_temp = findViewById(R.id.start_txt_room_temp);
        txt_city_temp = findViewById(R.id.start_txt_city_temp);

        rel_get_started = findViewById(R.id.start_rel_get_started);

        rel_get_started.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeScreen();
            }
        });

        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                ConformPurchaseDialog();
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                InfoScreen();
            }
        });

        // Only the phone reading is shown here; GetRoomTemperature builds the listener that
        // onResume registers, which runs after onCreate, so the listener is never null there.
        GetPhoneTemperature();
        GetRoomTemperature();

        // Starts the chain that ends in the city temperature.
        CheckGPSStatus();
    }

    private void GetPhoneTemperature() {

        // Passing a null receiver registers nothing and returns the last sticky battery broadcast.
        // For example, an extra of 368 gives 36 after the division below.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra gives 0, which is shown as 0 degrees.
        int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        // battery temperature is reported in tenths of a degree Celsius
        phone_temperature = temp / 10;


        txt_phone_temp.setText(phone_temperature + getResources().getString(R.string.lbl_degree_celsius));
    }

    private void GetRoomTemperature() {
        // Built once and reused by every onResume and onPause.
        AmbientTemperatureSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {


                // The type check keeps values from any other sensor out of the room text.
                if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                    // For the ambient temperature sensor, values[0] is degrees Celsius, shown as a
                    // float such as 23.5.
                    room_temperature = event.values[0];
                    txt_room_temp.setText(room_temperature + getResources().getString(R.string.lbl_degree_celsius));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
    }

    /**
     * Only the GPS provider is checked. When it is off, the user is asked to enable it and no
     * location request is made until onActivityResult finds it on.
     */
    public void CheckGPSStatus() {
        // Kept in a field because onActivityResult checks the GPS provider again.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            NoGPSDialog();
        } else {
            getCurrentLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {

        // The callback below removes itself after its first result, so each call yields at most
        // one location.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(1000)
                .setFastestInterval(3000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult comes back here once either permission is granted. Fine
            // location alone is ignored from Android 12 on, so coarse is asked for with it.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, GPS_REQUEST);
        } else {
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, new com.google.android.gms.location.LocationCallback() {

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Removing the updates first means later calls from the permission result or
                    // the settings screen each start a new single request.
                    LocationServices.getFusedLocationProviderClient(StartActivity.this).removeLocationUpdates(this);
                    if (locationResult != null && locationResult.getLocations().size() > 0) {
                        List<Location> locationList = locationResult.getLocations();
                        // The last entry in the list is the newest location.
                        currentLatitude = locationList.get(locationList.size() - 1).getLatitude();
                        currentLongitude = locationList.get(locationList.size() - 1).getLongitude();

                        // One helper is kept, so a later fix replaces its updates instead of
                        // adding more.
                        if (locationHelper == null) {
                            locationHelper = new LocationHelper(StartActivity.this);
                        }

                        // The helper's Google API client is built only when checkPlayServices
                        // returns true.
                        if (locationHelper.checkPlayServices()) {
                            locationHelper.buildGoogleApiClient();
                        }

                        // The callback runs on the main looper, so geocoding below runs on the
                        // main thread.
                        getAddressDetailFromLatLong();
                    } else {
                        // Zero coordinates serve as the no-location marker that
                        // getAddressDetailFromLatLong checks.
                        currentLatitude = 0;
                        currentLongitude = 0;
                    }
                }
            }, Looper.getMainLooper());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop returns on the first granted entry, so getCurrentLocation runs once even when
        // both permissions are granted; if all are denied, nothing runs and the city text stays
        // empty.
        if (requestCode == GPS_REQUEST) {
            for (int grant_result : grantResults) {
                if (grant_result == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();
                    return;
                }
            }
        }
    }

    /**
     * The location settings screen gives no result, so GPS is looked at again on the way back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; if GPS is still off, nothing happens and the dialog is not shown
        // again.
        if (requestCode == GPS_REQUEST && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getCurrentLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper's location updates hold this screen, so they end with it.
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
    }

    public void getAddressDetailFromLatLong() {
        // A location with latitude or longitude exactly 0 is treated the same as no location and
        // skips the lookup.
        if ((currentLatitude != 0) && (currentLongitude != 0)) {

            Geocoder geoCoder = new Geocoder(this);

            try {
                // Only the first matching address is requested.
                List<Address> addresses = geoCoder.getFromLocation(currentLatitude, currentLongitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    if (address != null) {

                        String str_address = address.getAddressLine(0);
                        // The second line can be null for a one-line address, which
                        // TextUtils.isEmpty handles. Lines "A" and "B" give "A, B"; if the first
                        // line is empty, current_address keeps its earlier value.
                        String str_address_2 = address.getAddressLine(1);

                        String strCityName = address.getLocality();


                        if (!TextUtils.isEmpty(str_address)) {
                            if (!TextUtils.isEmpty(str_address_2)) {
                                current_address = str_address + ", " + str_address_2;
                            } else {
                                current_address = str_address;
                            }
                        }

                        // The locality drives the weather query; without one, a toast is shown and
                        // no request is made.
                        if (strCityName != null) {
                            current_city = strCityName.trim();
                            get_open_weather_task = new GetOpenWeatherTask();
                            get_open_weather_task.execute();
                        } else {
                            EUGeneralClass.ShowErrorToast(this, "No data for location found!");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The String parameters and the return value are unused; the task reads current_city, writes
     * the temperature fields and reports through data_handler.
     */
    public class GetOpenWeatherTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                RestClient client = new RestClient(AppConstants.Openweb_weather_url);
                // The city name is sent as q and the app id as appid.
                client.addParam("q", current_city.trim());
                client.addParam("appid", AppConstants.Openweb_weather_app_id.trim());

                client.execute(0);

                String response = client.getResponse();

                JSONObject jsonObj = null;
                try {
                    // A parse failure is logged and leaves jsonObj null.
                    jsonObj = new JSONObject(response);

                } catch (Exception e) {
                    Log.e("JSON", e.toString());
                }

                if (jsonObj == null) {
                    // data_handler acts only on what 0, so a 99 message changes nothing on screen
                    // and the city text keeps its previous value.
                    data_handler.sendMessage(data_handler.obtainMessage(99));
                }

                String str_temp = "";

                // If main or temp is absent, str_temp stays empty, Float.valueOf throws, and the
                // outer catch sends 99.
                if (jsonObj.has("main")) {
                    JSONObject jsonObj_get_temp = jsonObj.getJSONObject("main");
                    str_temp = jsonObj_get_temp.getString("temp");
                }

                // city_temperature keeps the number exactly as the service returned it.
                city_temperature = Float.valueOf(str_temp.trim());
                // The same value is converted twice: with flag 1 for the Celsius text and with
                // flag 0 for the Fahrenheit text.
                city_temperature_celsius = AppConstants.temperatureConversion(Float.valueOf(str_temp.trim()), 1);
                city_temperature_fahrenheit = AppConstants.temperatureConversion(Float.valueOf(str_temp.trim()), 0);

                Log.e("Start Screen","City Temperature :- "+city_temperature);
                // what 0 tells the main thread that the Celsius text is ready.
                data_handler.sendMessage(data_handler.obtainMessage(0));

            } catch (Exception e) {
                e.printStackTrace();
                data_handler.sendMessage(data_handler.obtainMessage(99));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }
    }

    /**
     * Bound to the main looper, so the setText below runs on the UI thread even though messages
     * come from the worker thread.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                // Only the Celsius text is displayed.
                txt_city_temp.setText(city_temperature_celsius);
            }
        }
    };

    private void HomeScreen() {
        // cancel(true) asks the running request to stop; a task that has already finished is
        // unaffected.
        if (get_open_weather_task != null)
            get_open_weather_task.cancel(true);

        // This screen is not finished, so Back from HomeActivity returns here.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    private void InfoScreen() {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
    }

    /**
     * Reuses the dialog_rate layout and replaces its header, message and button labels.
     */
    private void NoGPSDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("GPS Location");
        txt_message.setText("Your GPS seems to be disabled, do you want to enable it?");

        btn_yes.setText("Enable");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Starting the settings screen for a result makes onActivityResult check GPS again
                // when the user returns.
                startActivityForResult(intent, GPS_REQUEST);
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel makes no location request, so the city temperature stays blank on this
                // screen.
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    private void InAppBillingSetup() {
        // Purchase results from the flow go to this activity's onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // The connection opens asynchronously; both callbacks are empty, so nothing waits for it
        // here.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Looks up purchases the account already owns, to restore the REMOVE_ADS flag.
        queryPurchases();
    }

    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("Confirm Your In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");

        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from starting the purchase are caught so the dialog is still
                // dismissed.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    private void InAppPurchase() {
        // Exactly one product is queried: the remove-ads id as a one-time in-app product.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

// Query the purchase async
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Details arrive asynchronously; the billing flow starts only for the matching product,
        // and its outcome comes back through onPurchasesUpdated.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {

                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                        // An empty list starts no flow and shows nothing to the user.
                        for (ProductDetails productDetails : productDetailsList) {

                            String productId = productDetails.getProductId();

                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                                ImmutableList productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                BillingResult billingResult1 = mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);

                                int responseCode = billingResult1.getResponseCode();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Only ever sets the flag to true, never clears it; ad views are not hidden here, so the
     * change shows the next time AdMobConsent runs in onResume.
     */
    private void queryPurchases() {
        PurchasesResponseListener purchaseResponseListener = new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(
                    BillingResult billingResult, List<Purchase> purchases) {
                // A null list ends the query without changing the flag.
                if (purchases == null) {
                    return;
                }

                if (!purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        List<String> products = purchase.getProducts();

                        // Any owned purchase that includes the remove-ads id sets the flag.
                        if (products.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        }
                    }
                }
            }
        };

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                purchaseResponseListener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // On OK, each purchase is handled; a cancelled flow changes nothing; an already owned item
        // sets the flag and hides the ad views at once.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Purchases in any other state, such as pending, are left unhandled.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Logs the acknowledgement response code and debug message.
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            // An unacknowledged purchase is acknowledged first, and the flag is set only when that
            // returns OK; an acknowledged one sets the flag straight away if it contains the
            // remove-ads id.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            } else {

                List<String> products = purchase.getProducts();

                if (products.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregisters whichever room-temperature source onResume registered.
        super.onPause();

        if (battery) {
            unregisterReceiver(myBatInfoReceiver);
        } else {
            mySensorManager.unregisterListener(AmbientTemperatureSensorListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor is looked up on every resume, and the listener built in GetRoomTemperature is
        // registered at normal delay.
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        AmbientTemperatureSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        if (AmbientTemperatureSensor != null) {
            mySensorManager.registerListener(AmbientTemperatureSensorListener, AmbientTemperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // Registering for the sticky battery broadcast delivers the current value at once, so
            // the room estimate appears without waiting for a change.
            myBatInfoReceiver = new mBatInfoReceiver();
            registerReceiver(myBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            battery = true;
        }

        // The ad decision runs on every resume, so a REMOVE_ADS flag saved elsewhere takes effect
        // here.
        AdMobConsent();
    }

    /**
     * Ad-free or offline users get hidden ad views; EEA users without recorded consent go through
     * the consent process; everyone else goes on to AdsProcess.
     */
    private void AdMobConsent() {

        boolean is_ad_free = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_ad_free) {
            if (EUGeneralClass.isOnline(this)) {
                boolean is_eea = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (is_eea) {
                    boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (ads_consent_set) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // The rectangle ad loads only when GOOGLE_PLAY_STORE_USER_ONLY is true; otherwise the ad
        // views are hidden.
        boolean is_gppu = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        if (is_gppu) {
            LoadAdMobBannerRectangleAd();
        } else {
            HideViews();
        }
    }

    /**
     * Both views are looked up again, so this works from billing callbacks as well as from
     * onResume.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);

        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerRectangleAd() {
        Bundle extras = new Bundle();
        // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain
        // request is built.
        extras.putString("npa", "1");
        boolean is_npa = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (is_npa) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }


        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        // Each call replaces the last AdView in ad_layout instead of stacking another.
        if (mAdView != null) {
            rel_ad_layout.removeView(mAdView);
            mAdView.destroy();
        }
        mAdView = new AdView(this);
        // MEDIUM_RECTANGLE is the 300 by 250 dp ad size.
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
        mAdView.loadAd(banner_adRequest);
        rel_ad_layout.addView(mAdView);
    }

    /**
     * The exit screen with a native ad opens only when the user is not ad-free, is online and
     * GOOGLE_PLAY_STORE_USER_ONLY is set; every other case shows ExitDialog. In that branch
     * is_ad_free is false, so false is what OpenExitScreen receives.
     */
    @Override
    public void onBackPressed() {
        boolean is_ad_free = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_ad_free) {
            if (EUGeneralClass.isOnline(this)) {
                boolean is_gppu = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
                if (is_gppu) {
                    MyExitView.OpenExitScreen(is_ad_free,
                            FastSave.getInstance().getBoolean("EEA_USER", false),
                            FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false),
                            FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false),
                            EUGeneralHelper.ad_mob_native_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(this, start_activity);
        }
    }

    /**
     * Fallback room-temperature source, used only when the device has no ambient temperature
     * sensor.
     */
    class mBatInfoReceiver extends BroadcastReceiver {

        /**
         * Starts at -100, but each onReceive overwrites it with the extra, which defaults to 0.
         */
        private int temp = -100;

        public mBatInfoReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Because the default is 0, the check below skips only a broadcast whose extra is -100
            // itself.
            temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            if (temp != -100) {
                // estimate room temperature from the battery temperature
                room_temperature = (temp / 10) - 5;
                // For example, an extra of 320 gives 32 after integer division, minus 5 gives 27,
                // shown as 27.0 followed by the degree label.
                txt_room_temp.setText(room_temperature + getResources().getString(R.string.lbl_degree_celsius));
            }
        }
    }

}

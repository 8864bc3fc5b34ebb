/*
 * Runs once per process before any screen. It initialises FastSave, which every flag read depends
 * on, and the ads package, then rewrites GOOGLE_PLAY_STORE_USER_ONLY and EEA_USER on every start.
 * The EEA check matches a two-letter country code, in upper case, against a fixed list of EU codes
 * plus IS, LI and NO.
 */
package com.zenratia.temperature.checker;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's start: initialises FastSave and the ads package before any screen, and stores the ad
 * flags that every screen reads from what the device tells.
 */
public class TemperatureCheckerApp extends Application {

    static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL",
            "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the saveBoolean calls below, since they all go through
        // FastSave.getInstance().
        FastSave.init(this);
        MobileAds.initialize(this);

        // Installed by the Play Store app.
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // A null installer, as for an app installed outside a store, compares unequal and stores
        // false.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", "com.android.vending".equals(installer));

        // The SIM's country, else the one the device's locale names.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing in Locale.US makes "de" match "DE", and a locale with no country matches
        // nothing, so EEA_USER is stored false.
        FastSave.getInstance().saveBoolean("EEA_USER", EEA_COUNTRIES.contains(country.toUpperCase(Locale.US)));
    }
}

/*
 * Drives activities through their lifecycle under Robolectric and reads FastSave flags and view
 * visibility to check ad and purchase behaviour. setUp marks the user as a store install, so
 * screens show ads by default. Each test then varies one input: installer and locale, a purchase
 * callback, EEA consent, a resume, connectivity or the remove-ads flag. tearDown restores the
 * default locale, since Locale.setDefault is process-wide and the start-up test changes it.
 */
package com.zenratia.temperature.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    Application app;
    /**
     * Captured when the test instance is built, before any test changes the locale, so tearDown
     * can put it back.
     */
    Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.battery(347);
        // The screens' ad code reads this flag, and true lets banners load unless a test turns it
        // off.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    boolean adFree() {
        // Defaults to false, so a test that never reaches a purchase reads as not ad-free.
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }

    int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    int banners(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount();
    }

    Purchase purchase(int state, boolean acknowledged) throws Exception {
        // Builds the purchase from raw JSON with the remove-ads product id. In these tests, state
        // 4 is the pending case and 0 the purchased one, and acknowledged is passed through as
        // given.
        return new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"token\"}", "signature");
    }

    BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void appStartSetsStoreAndEeaFlags() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The test expects the locale to decide the country, and Germany's DE is on the EEA list.
        // onCreate is rerun directly on the next line to repeat the start-up checks.
        Locale.setDefault(Locale.GERMANY);
        ((TemperatureCheckerApp) app).onCreate();
        assertTrue(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false));
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER", false));

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        Locale.setDefault(Locale.US);
        ((TemperatureCheckerApp) app).onCreate();
        // The default of true in these reads proves the flags were written false, not merely left
        // unset.
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true));
        assertFalse(FastSave.getInstance().getBoolean("EEA_USER", true));
    }

    @Test
    public void purchaseDialogReachesBillingAndAppStaysUnpaid() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Tapping the ad-free image must open the purchase confirmation dialog.
        start.findViewById(R.id.img_ad_free).performClick();
        assertEquals("Confirm Your In-App Purchase", Device.dialogHeader());
        Device.clickDialog(R.id.dialog_conform_btn_yes);

        // No purchase result arrives after the confirmation, so REMOVE_ADS stays unset and both
        // the offer image and the ad area remain visible.
        assertFalse(adFree());
        assertEquals(View.VISIBLE, visibility(start, R.id.img_ad_free));
        assertEquals(View.VISIBLE, visibility(start, R.id.ad_layout));
    }

    @Test
    public void ownedPurchaseMakesAppAdFreeAndPendingDoesNot() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Neither a pending purchase nor a purchased but unacknowledged one makes the app ad-free.
        start.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(4, false)));
        start.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(0, false)));
        assertFalse(adFree());

        // An acknowledged purchased item sets REMOVE_ADS and hides both the ad area and the offer
        // image.
        start.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(0, true)));
        assertTrue(adFree());
        assertEquals(View.GONE, visibility(start, R.id.ad_layout));
        assertEquals(View.GONE, visibility(start, R.id.img_ad_free));
    }

    @Test
    public void alreadyOwnedMakesAppAdFree() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // ITEM_ALREADY_OWNED with a null purchase list must still grant ad-free, so the handler
        // cannot rely on the list for this code.
        start.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(adFree());
        assertEquals(View.GONE, visibility(start, R.id.img_ad_free));
    }

    @Test
    public void eeaUserChoosesConsentAndGetsNonPersonalisedBanner() {
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        // With EEA_USER set, creating the screen shows the consent dialog before any ad is
        // requested.
        RoomTempActivity room = Robolectric.buildActivity(RoomTempActivity.class).setup().get();
        assertEquals("Ads Consent", Device.dialogHeader());
        // No is the non-personalised button, and pressing it stores the choice and recreates the
        // screen.
        Device.clickDialog(R.id.dialog_conform_btn_no);

        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        // recreate builds a new instance that registers itself in the static field, which is how
        // the test reaches it.
        RoomTempActivity recreated = (RoomTempActivity) RoomTempActivity.room_temp_activity;
        assertTrue(recreated != room);
        // The npa extra "1" on the AdMob adapter's bundle is the marker of a non-personalised
        // request.
        assertEquals("1", recreated.banner_adRequest.getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void playStoreUserGetsBannersOthersAndAdFreeDoNot() {
        // A resume replaces the banner rather than adding another.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().pause().resume().get();
        // One child after the pause and resume cycle, and the start screen's banner has the medium
        // rectangle size.
        assertEquals(1, banners(start));
        AdView rectangle = (AdView) ((ViewGroup) start.findViewById(R.id.ad_layout)).getChildAt(0);
        assertEquals(AdSize.MEDIUM_RECTANGLE, rectangle.getAdSize());
        // The boosting and room screens also keep exactly one banner through the same cycle.
        assertEquals(1, banners(Robolectric.buildActivity(BoostingAppsActivity.class).setup().pause().resume().get()));
        assertEquals(1, banners(Robolectric.buildActivity(RoomTempActivity.class).setup().pause().resume().get()));

        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        // Without a store install the ad area is hidden.
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(RoomTempActivity.class).setup().get(), R.id.ad_layout));

        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        // With no active network, the ad area is hidden even for a store user.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(BoostingAppsActivity.class).setup().get(), R.id.ad_layout));

        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        // A stored remove-ads flag leaves the start screen's ad area hidden.
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(StartActivity.class).setup().get(), R.id.ad_layout));
    }
}

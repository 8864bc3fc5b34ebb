/*
 * Holds process-wide static values: the product id that billing matches and the ad unit ids. It
 * also holds mutable fields that one screen writes and another reads, and these return to their
 * initial values whenever the process restarts.
 */
package com.zenratia.temperature.checker;

/**
 * Values shared by the screens: the remove-ads product, the ad unit ids and the booster's result.
 */
public class EUGeneralHelper {

    /** Set by each screen; true while an inner screen is shown. */
    public static boolean is_show_open_ad = false;

    /**
     * Matched against a purchase's product id; the tests build their purchases with this same
     * value.
     */
    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    // The ads package's published test unit ids.
    public static final String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static final String ad_mob_banner_rectangle_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static final String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";

    /** "N Apps killed...", set by the booster and shown by BoosterDoneActivity. */
    public static String total_apps_killed = "";
}

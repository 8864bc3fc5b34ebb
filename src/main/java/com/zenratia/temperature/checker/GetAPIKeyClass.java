/*
 * Each call to GetPlaceAPIKey copies the places.api.key property into a static field; until the
 * first call the field keeps its initial value.
 */
package com.zenratia.temperature.checker;

import android.content.Context;

/**
 * Fetches the Places API key, a setting: the system property places.api.key.
 */
public class GetAPIKeyClass {

    public static String place_api_key = "";

    Context mContext;

    public GetAPIKeyClass(Context context) {
        mContext = context;
    }

    public void GetPlaceAPIKey() {
        place_api_key = System.getProperty("places.api.key", "");
    }
}

package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for the Places SDK entry point: the served Places has no initialize(Context, String)
 * and its dependencies do not resolve. It only remembers that it was initialised with a key.
 */
public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        if (key == null) {
            throw new NullPointerException("API key must not be null");
        }
        // Only the key is stored; no Places client is created.
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}

/*
 * Stands in for the Places SDK (com.google.android.libraries.places:places, not served here): Places.initialize,
 * the member the app calls. It keeps the key; nothing is contacted.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }
}

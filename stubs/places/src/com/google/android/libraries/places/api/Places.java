/*
 * Stands in for the Places SDK (com.google.android.libraries.places:places, not served here): Places.initialize,
 * the member MapsDialog and MapsFragment call. Nothing to set up: the place search here
 * (AutocompleteActivity) asks the device's Geocoder and needs no key.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static void initialize(Context context, String key) {
    }
}

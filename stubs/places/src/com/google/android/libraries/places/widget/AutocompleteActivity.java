/*
 * Stands in for the Places SDK's AutocompleteActivity (com.google.android.libraries.places:places, not served
 * here): the search screen an autocomplete intent opens. No place service can be reached from here, so it
 * answers at once with RESULT_ERROR and a status saying so (Autocomplete.getStatusFromIntent reads it).
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS_MESSAGE,
                "Place search is not available"));
        finish();
    }
}

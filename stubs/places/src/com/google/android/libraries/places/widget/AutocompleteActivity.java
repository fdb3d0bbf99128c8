/*
 * Stands in for the Places SDK's AutocompleteActivity (com.google.android.libraries.places:places, not served
 * here): the place search Autocomplete.IntentBuilder opens, and RESULT_ERROR, which MapsDialog and MapsFragment
 * compare with. Instead of the Places service it asks the device's Geocoder for the typed text (in the country
 * the builder names) and answers RESULT_OK with the first match, RESULT_ERROR when there is none or the Geocoder
 * fails, and RESULT_CANCELED on back.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setSingleLine(true);
        query.setHint("Cari lokasi");
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            return true;
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        setContentView(root);
    }

    /** Looks the text up and answers with the first place found. */
    public void search(String text) {
        String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
        Intent answer = new Intent();
        try {
            Geocoder geocoder = new Geocoder(this, country == null ? Locale.getDefault() : new Locale("", country));
            List<Address> found = geocoder.getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : text;
                answer.putExtra(Autocomplete.EXTRA_ID, String.valueOf(line.hashCode()))
                        .putExtra(Autocomplete.EXTRA_NAME, address.getFeatureName() != null ? address.getFeatureName() : text)
                        .putExtra(Autocomplete.EXTRA_ADDRESS, line);
                if (address.hasLatitude() && address.hasLongitude()) {
                    answer.putExtra(Autocomplete.EXTRA_LAT, address.getLatitude())
                            .putExtra(Autocomplete.EXTRA_LNG, address.getLongitude());
                }
                setResult(RESULT_OK, answer);
                finish();
                return;
            }
            answer.putExtra(Autocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.ERROR)
                    .putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, "No place found for " + text);
        } catch (IOException | IllegalArgumentException e) {
            answer.putExtra(Autocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.NETWORK_ERROR)
                    .putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, String.valueOf(e.getMessage()));
        }
        setResult(RESULT_ERROR, answer);
        finish();
    }
}

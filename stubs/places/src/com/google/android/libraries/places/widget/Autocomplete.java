/*
 * Stands in for the Places SDK's Autocomplete (com.google.android.libraries.places:places, not served here):
 * IntentBuilder(mode, fields).setCountry(..).build(context), getPlaceFromIntent and getStatusFromIntent, the
 * members the app calls. The intent opens the AutocompleteActivity stand-in; a result intent carries the place
 * as extras (id, name, address, latitude, longitude) or an error message.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    public static final String EXTRA_PLACE_ID = "places.id";
    public static final String EXTRA_PLACE_NAME = "places.name";
    public static final String EXTRA_PLACE_ADDRESS = "places.address";
    public static final String EXTRA_PLACE_LATITUDE = "places.latitude";
    public static final String EXTRA_PLACE_LONGITUDE = "places.longitude";
    public static final String EXTRA_STATUS_MESSAGE = "places.status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra(EXTRA_PLACE_LATITUDE) && intent.hasExtra(EXTRA_PLACE_LONGITUDE)
                ? new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0), intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0))
                : null;
        return Place.of(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME),
                intent.getStringExtra(EXTRA_PLACE_ADDRESS), latLng);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(CommonStatusCodes.ERROR, intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra("places.mode", mode.name())
                    .putExtra("places.country", country)
                    .putStringArrayListExtra("places.fields", names);
        }
    }
}

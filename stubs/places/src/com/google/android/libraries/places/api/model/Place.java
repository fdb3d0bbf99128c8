/*
 * Stands in for the Places SDK's Place (com.google.android.libraries.places:places, not served here): the
 * fields the app asks for and reads (name, address, latLng).
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    public abstract String getId();

    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLng getLatLng();

    /** A place with these values (the autocomplete stand-in builds its result with it). */
    public static Place of(final String id, final String name, final String address, final LatLng latLng) {
        return new Place() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}

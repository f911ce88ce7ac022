// Stand-in for Google Play services' MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // The icon is dropped here, while Play services keeps it.
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}

// Stand-in for GeoFire's GeoLocation.
package com.firebase.geofire;

public class GeoLocation {
    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        // No range check here, unlike GeoFire, which throws on invalid coordinates.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

// Stand-in for GeoFire 1.x (no reachable registry serves it), on the Firebase stand-in: it reads GeoFire's stored
// form, <key>: {"g": geohash, "l": [lat, lng]}, under the given location.
package com.firebase.geofire;

import com.firebase.client.Firebase;

public class GeoFire {
    private final Firebase firebase;

    public GeoFire(Firebase firebase) {
        this.firebase = firebase;
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(firebase, center, radius);
    }
}

/*
 * Looks up the "location" extra as "lat,lng". The first result's formatted_address goes to
 * MyApp.updateRideAddress, together with the "rideRef" extra and the "isOrigin" extra (false if
 * absent). Nothing is broadcast, and when there is no result nothing is written.
 */
package com.mw.dot.service;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.mw.dot.application.MyApp;

/**
 * Google reverse geocoding of the "location": its address is written to the ride, as start or end address
 */
public class GeocodingReverseService extends MapsApiService {

    public GeocodingReverseService() {
        super("GeocodingReverseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = intent.getParcelableExtra("location");
        JsonArray results = getJson("geocode/json?latlng=" + encode(new LatLng(location.getLatitude(), location.getLongitude())))
                .getAsJsonArray("results");
        // A failed request yields an empty object, and its missing "results" reads as null.
        if (results != null && results.size() > 0) {
            String address = results.get(0).getAsJsonObject().get("formatted_address").getAsString();
            ((MyApp) getApplication()).updateRideAddress(intent.getStringExtra("rideRef"), address,
                    intent.getBooleanExtra("isOrigin", false));
        }
    }
}

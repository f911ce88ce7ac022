/*
 * Answers each request with a "geocoding_receiver" broadcast, using the first result's
 * geometry.location as the answer.
 */
package com.mw.dot.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Google geocoding of the "address": broadcasts its "latlng", or no "latlng" when nothing is found
 */
public class GeocodingService extends MapsApiService {

    public GeocodingService() {
        super("GeocodingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JsonObject json = getJson("geocode/json?address=" + encode(intent.getStringExtra("address")));
        Intent result = new Intent("geocoding_receiver");
        // A failed request gives an empty object, so results is null and the broadcast carries no
        // latlng.
        JsonArray results = json.getAsJsonArray("results");
        if (results != null && results.size() > 0) {
            JsonObject location = results.get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
            LatLng latLng = new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
            // Gson writes the LatLng's fields, for example {"latitude":6.9,"longitude":79.8},
            // which is the form DistanceCalculateService reads back.
            result.putExtra("latlng", new Gson().toJson(latLng));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}

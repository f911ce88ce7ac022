/*
 * Each request runs on the IntentService worker thread and is answered with a
 * "distance_data_receiver" broadcast even when no route comes back. In that case the broadcast
 * lacks "distance_estimate_by_google", which tells receivers there is no estimate.
 */
package com.mw.dot.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Google directions from "origin" through the "waypoints" to "destination": broadcasts the route's length in metres
 */
public class DistanceCalculateService extends MapsApiService {

    public DistanceCalculateService() {
        super("DistanceCalculateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Gson gson = new Gson();
        LatLng origin = gson.fromJson(intent.getStringExtra("origin"), LatLng.class);
        LatLng destination = gson.fromJson(intent.getStringExtra("destination"), LatLng.class);
        // The three extras are Gson JSON of LatLng, the form that GeocodingService sends.
        // "waypoints" must be present, and "[]" gives an empty waypoints parameter.
        List<LatLng> waypoints = gson.fromJson(intent.getStringExtra("waypoints"), new TypeToken<List<LatLng>>() {
        }.getType());
        List<String> waypointStrings = new ArrayList<String>();
        for (LatLng waypoint : waypoints) {
            waypointStrings.add(encode(waypoint));
        }
        // The joined string is encoded whole: the waypoints (1.0,2.0) and (3.0,4.0) become
        // "1.0%2C2.0%7C3.0%2C4.0".
        JsonArray routes = getJson("directions/json?origin=" + encode(origin) + "&destination=" + encode(destination)
                + "&waypoints=" + encode(String.join("|", waypointStrings))).getAsJsonArray("routes");

        Intent result = new Intent("distance_data_receiver");
        if (routes != null && routes.size() > 0) {
            double distance = 0;
            // The legs of the first route run from stop to stop, so two waypoints give three legs;
            // legs of 1200, 800 and 500 metres sum to 2500.
            for (JsonElement leg : routes.get(0).getAsJsonObject().getAsJsonArray("legs")) {
                distance += leg.getAsJsonObject().getAsJsonObject("distance").get("value").getAsDouble();
            }
            result.putExtra("distance_estimate_by_google", distance);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}

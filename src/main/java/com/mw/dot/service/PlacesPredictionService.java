/*
 * Copies each prediction's description and place_id into its own map. The list goes out as a Gson
 * JSON array under "predictionPlaces" on the "prediction_data_receiver" action, for example
 * [{"description":"Main St","place_id":"abc"}].
 */
package com.mw.dot.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Google Places autocomplete for the typed "place": broadcasts the predictions' description and place_id
 */
public class PlacesPredictionService extends MapsApiService {

    public PlacesPredictionService() {
        super("PlacesPredictionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JsonObject json = getJson("place/autocomplete/json?input=" + encode(intent.getStringExtra("place")));
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        // A failed request, or an answer without predictions, leaves the list empty, so receivers
        // get "[]" rather than no extra.
        if (json.has("predictions")) {
            for (JsonElement prediction : json.getAsJsonArray("predictions")) {
                HashMap<String, String> place = new HashMap<String, String>();
                place.put("description", prediction.getAsJsonObject().get("description").getAsString());
                place.put("place_id", prediction.getAsJsonObject().get("place_id").getAsString());
                places.add(place);
            }
        }
        Intent result = new Intent("prediction_data_receiver");
        result.putExtra("predictionPlaces", new Gson().toJson(places));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}

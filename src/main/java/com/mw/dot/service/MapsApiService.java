package com.mw.dot.service;

import android.app.IntentService;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Base of the services that ask Google Maps web services, under the default preferences' maps_api_url
 */
public abstract class MapsApiService extends IntentService {

    public MapsApiService(String name) {
        super(name);
    }

    // The JSON answer of path?query, or an empty object when the service can't be reached
    protected JsonObject getJson(String pathAndQuery) {
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("maps_api_url", "https://maps.googleapis.com/maps/api/");
        try (Reader reader = new InputStreamReader(new URL(baseUrl + pathAndQuery).openStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            Log.e("DOTAPP", "Maps web service failed : " + e.getMessage());
            return new JsonObject();
        }
    }

    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String encode(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }
}

// Stand-in for GeoFire's GeoQuery: the keys whose great-circle distance from the centre is within the radius (km),
// with entered, exited, moved and ready events as the data under the GeoFire location changes.
package com.firebase.geofire;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks which keys under the Firebase location lie within radius km of the centre. A single value
 * listener is attached with the first GeoQueryEventListener and removed with the last; on every
 * change it reads the whole node, keeps children whose "l" pair is in range, and turns the
 * difference from the last set into exited, entered and moved calls, plus ready once. Unlike
 * GeoFire, which throws, adding a listener twice or removing one never added is accepted.
 */
public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final Firebase firebase;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<GeoQueryEventListener>();
    private Map<String, GeoLocation> inside = new HashMap<String, GeoLocation>();
    private boolean ready;

    private final ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Map<String, GeoLocation> now = new HashMap<String, GeoLocation>();
            for (DataSnapshot child : snapshot.getChildren()) {
                Object stored = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get("l") : null;
                if (stored instanceof List && ((List<?>) stored).size() == 2) {
                    GeoLocation location = new GeoLocation(((Number) ((List<?>) stored).get(0)).doubleValue(),
                            ((Number) ((List<?>) stored).get(1)).doubleValue());
                    if (distanceKm(center, location) <= radius) {
                        now.put(child.getKey(), location);
                    }
                }
            }
            for (GeoQueryEventListener listener : new ArrayList<GeoQueryEventListener>(listeners)) {
                for (String key : inside.keySet()) {
                    if (!now.containsKey(key)) {
                        listener.onKeyExited(key);
                    }
                }
                for (Map.Entry<String, GeoLocation> entry : now.entrySet()) {
                    GeoLocation before = inside.get(entry.getKey());
                    if (before == null) {
                        listener.onKeyEntered(entry.getKey(), entry.getValue());
                    } else if (before.latitude != entry.getValue().latitude || before.longitude != entry.getValue().longitude) {
                        listener.onKeyMoved(entry.getKey(), entry.getValue());
                    }
                }
                if (!ready) {
                    listener.onGeoQueryReady();
                }
            }
            inside = now;
            ready = true;
        }

        @Override
        public void onCancelled(FirebaseError error) {
            for (GeoQueryEventListener listener : new ArrayList<GeoQueryEventListener>(listeners)) {
                listener.onGeoQueryError(error);
            }
        }
    };

    GeoQuery(Firebase firebase, GeoLocation center, double radius) {
        this.firebase = firebase;
        this.center = center;
        this.radius = radius;
    }

    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }

    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            firebase.addValueEventListener(valueEventListener);
        } else if (ready) {
            for (Map.Entry<String, GeoLocation> entry : inside.entrySet()) {
                listener.onKeyEntered(entry.getKey(), entry.getValue());
            }
            listener.onGeoQueryReady();
        }
    }

    public void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            firebase.removeEventListener(valueEventListener);
            inside = new HashMap<String, GeoLocation>();
            ready = false;
        }
    }
}

/*
 * Checks that the reverse-geocoding service writes the nearest place's address into a ride:
 * startAddress when isOrigin is true, endAddress when false. The geocode helper starts the service
 * through the app and then runs it, so each call has finished writing before the next. Replies
 * come from the maps test server, stopped in finally.
 */
package com.mw.dot.service;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.maps.MapsWebServer;
import com.mw.dot.AppTestBase;

import org.junit.Test;

import java.util.Map;

public class GeocodingReverseServiceTest extends AppTestBase {

    private void geocode(double lat, double lng, String rideRef, boolean isOrigin) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        myApp.startGeocodingReverseService(location, rideRef, isOrigin);
        runStartedService(GeocodingReverseService.class);
    }

    @Test
    public void nearestPlacesAddressIsWrittenToTheRide() throws Exception {
        MapsWebServer server = mapsServer();
        try {
            String rideRef = DB + "Ride/date01-12-2026/b1_bikers_example/-r1";
            // Gives the ride a record with a status before either address is written.
            write(rideRef + "/status", "STARTED");
            geocode(12.9790, 77.6400, rideRef, true);
            geocode(12.9340, 77.6250, rideRef, false);

            Map<?, ?> ride = (Map<?, ?>) read(rideRef);
            assertEquals("Indiranagar, Bengaluru, Karnataka, India", ride.get("startAddress"));
            assertEquals("Koramangala, Bengaluru, Karnataka, India", ride.get("endAddress"));
        } finally {
            server.stop();
        }
    }
}

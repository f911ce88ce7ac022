/*
 * Tests the fare summary screen shown after a ride completes. completedRide writes a COMPLETED
 * ride to RIDE, makes it the app's current ride and starts the app's ride observer, then builds
 * FareSummaryActivity, so the screen shows what the observer loaded. The tests cover which fare
 * and distance win, how the rating bar shows or hides the feedback field, what OK writes back and
 * where it goes, and how route points sent by local broadcast make DistanceCalculateService
 * recompute distance and fare through the maps server.
 */
package com.mw.dot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.maps.MapsWebServer;
import com.mw.dot.model.RoutePoint;
import com.mw.dot.service.DistanceCalculateService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FareSummaryActivityTest extends AppTestBase {
    /**
     * A ride path of Ride/, a date key, an email in the key form MyAppTest checks, and a ride id.
     */
    static final String RIDE = DB + "Ride/date01-12-2026/b1_bikers_example/-r1";

    // The completed ride as the biker's app leaves it, observed by the app
    private FareSummaryActivity completedRide(double fareByGoogle, double distanceByGoogle) {
        Map<String, Object> ride = new HashMap<String, Object>();
        ride.put("status", "COMPLETED");
        ride.put("startLat", 12.9756);
        ride.put("startLang", 77.6066);
        // Local figures stay fixed at 45 and 7000 m; callers pass the Google ones, zero so the
        // screen falls back to the local values or nonzero so they take precedence.
        ride.put("fareCalculatedLocally", 45.0);
        ride.put("distanceCalculatedLocally", 7000.0);
        ride.put("fareCalculatedByGoogle", fareByGoogle);
        ride.put("distanceCalculatedByGoogle", distanceByGoogle);
        ride.put("startTime", 1764547200000L);
        // Ends 25 minutes after the start, which the screen shows as 25 mins.
        ride.put("endTime", 1764547200000L + 25 * 60 * 1000);
        write(RIDE, ride);
        myApp.setFireRefRide(new Firebase(RIDE));
        myApp.startRideObserver();
        // Lets the observer's read complete, so the ride is loaded before the activity is created.
        idle();
        return Robolectric.buildActivity(FareSummaryActivity.class).setup().get();
    }

    private static String text(FareSummaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTheRideAndOkSavesRatingAndComment() {
        FareSummaryActivity summary = completedRide(0, 0);
        assertEquals("₹45", text(summary, R.id.fare_TV));
        // With the Google distance at 0, the local 7000 m is shown as 7 KM.
        assertEquals(":   7 KM", text(summary, R.id.totalDistance_TV));
        assertEquals(":   25 mins", text(summary, R.id.tripTime_TV));

        EditText feedBack = summary.findViewById(R.id.feedBack_ET);
        ((RatingBar) summary.findViewById(R.id.ratingBar_RB)).setRating(2);
        // A rating of 2 makes the feedback field visible; the next test shows that 4 leaves it
        // GONE.
        assertEquals(View.VISIBLE, feedBack.getVisibility());
        feedBack.setText("Late pick up");
        withText(summary.getWindow().getDecorView(), "OK").performClick();
        idle();

        Map<?, ?> ride = (Map<?, ?>) read(RIDE);
        // The rating of 2 is stored as the double 2.0 under driverRating, next to the typed
        // comment.
        assertEquals(2.0, (Double) ride.get("driverRating"), 0);
        assertEquals("Late pick up", ride.get("comment"));
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(MainDrawerActivity.class.getName(), next.getComponent().getClassName());
        // OK opens MainDrawerActivity at position 0 and leaves the static ITEM_SELECTED at -1.
        assertEquals(0, next.getIntExtra("position", -1));
        assertEquals(-1, MainDrawerActivity.ITEM_SELECTED);
    }

    @Test
    public void googleFiguresAreShownBeforeLocalOnesAndAGoodRatingAsksNoFeedback() {
        FareSummaryActivity summary = completedRide(60, 1500);
        assertEquals("₹60", text(summary, R.id.fare_TV));
        // Google's 60 replaces the local 45, and its 1500 m is shown as <2 KM rather than as a
        // decimal.
        assertEquals(":   <2 KM", text(summary, R.id.totalDistance_TV));
        ((RatingBar) summary.findViewById(R.id.ratingBar_RB)).setRating(4);
        assertEquals(View.GONE, summary.findViewById(R.id.feedBack_ET).getVisibility());
    }

    @Test
    public void routePointsGiveTheDistanceAndFareFromTheDirectionsService() throws Exception {
        MapsWebServer server = mapsServer();
        try {
            FareSummaryActivity summary = completedRide(0, 0);
            List<RoutePoint> routePoints = new ArrayList<RoutePoint>();
            double[][] points = {{12.9756, 77.6066}, {12.9784, 77.6408}, {12.9352, 77.6245}};
            for (double[] point : points) {
                RoutePoint routePoint = new RoutePoint();
                routePoint.setLat(point[0]);
                routePoint.setLang(point[1]);
                routePoints.add(routePoint);
            }
            myApp.setRoutePoints(routePoints);
            // The route_points_receiver broadcast makes the screen start DistanceCalculateService,
            // which runStartedService then runs against the maps server.
            LocalBroadcastManager.getInstance(summary).sendBroadcast(new Intent("route_points_receiver"));
            idle();
            runStartedService(DistanceCalculateService.class);

            // The service's 8840 m is shown with two decimals and priced at 55, the same figure
            // MyAppTest gets for 8840 m.
            assertEquals(":   8.84 KM", text(summary, R.id.totalDistance_TV));
            assertEquals("₹55", text(summary, R.id.fare_TV));
            // The last route point becomes the ride's end position.
            assertEquals(12.9352, myApp.getRide().getEndLat(), 0);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}

/*
 * Shows the end-of-ride summary (fare, distance and trip time) with a rating bar and a feedback
 * field. onCreate calls initThings, findThings and initView in that order, because initView reads
 * the ride that initThings loads and the views that findThings finds. While resumed, two local
 * broadcast receivers are active: the route-points one sets the ride's end point and starts
 * DistanceCalculateService; the distance one recomputes the fare and refreshes the labels. onOK
 * writes the rating and comment to the ride's Firebase node and goes back to the main drawer
 * screen in a new task.
 */
package com.mw.dot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mw.dot.fragment.MainFragment;
import com.mw.dot.model.Ride;
import com.mw.dot.model.RoutePoint;
import com.mw.dot.service.DistanceCalculateService;
import com.mw.dot.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FareSummaryActivity extends DOTRiderActivity {

    /**
     * True only between onResume and onPause; it is static, so it can be read without an instance.
     */
    public static boolean isActivityVisible = false;
    Ride ride;
    TextView fare_TV;
    TextView totalDistance_TV;
    TextView tripTime_TV;
    RatingBar ratingBar_RB;
    String ratingString = null;
    EditText feedBack_ET;
    String comment;

    Date endDate;

    Intent nextIntent = null;
    DateFormatter dateFormatter;

    Gson gson;
    double distanceCalculatedByGoogle;
    RoutePoint lastRoutePoint;
    @Override
    public void initThings() {
        super.initThings();
        // NEW_TASK together with CLEAR_TASK makes the main drawer screen the root of a fresh task,
        // so Back cannot return to this summary; "position" 0 is passed along.
        nextIntent = new Intent(FareSummaryActivity.this, MainDrawerActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.putExtra("position", 0);
        endDate = new Date();

        ride = myApp.getRide();
        gson = new Gson();
        dateFormatter = new DateFormatter();

    }

    private void findThings() {
    	super.findThings(false);

        fare_TV = (TextView)findViewById(R.id.fare_TV);
        totalDistance_TV = (TextView)findViewById(R.id.totalDistance_TV);

        tripTime_TV = (TextView)findViewById(R.id.tripTime_TV);

        ratingBar_RB = (RatingBar) findViewById(R.id.ratingBar_RB);
        feedBack_ET = (EditText) findViewById(R.id.feedBack_ET);
    }

    private void initView() {


        // A value of zero means Google has not produced a figure yet, so the local one is used:
        // Google fare 0 and local fare 123.7 give 123.7, shown as 123 after the int cast truncates
        // it.
        double fare;
        if(ride.getFareCalculatedByGoogle() != 0)
            fare = ride.getFareCalculatedByGoogle();
        else
            fare = ride.getFareCalculatedLocally();

        double distance ;
        if(ride.getDistanceCalculatedByGoogle() != 0)
            distance = ride.getDistanceCalculatedByGoogle();
        else
            distance = ride.getDistanceCalculatedLocally();

    	updateUI((int)fare, distance);

    	// The difference is treated as milliseconds and truncated to whole minutes: 150000 ms
    	// gives 2 mins.
    	long diff = myApp.getRide().getEndTime() - myApp.getRide().getStartTime();
    	long diffInMin = diff / (60 * 1000);

    	tripTime_TV.setText(":   " + diffInMin + " mins");
    	
        addListenerOnRatingBar();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fare_summary);

        initThings();

        findThings();

        initView();

    }
    /**
     * Shared by initView and distanceDataReceiver; the distance text comes from myApp's formatter
     * and the fare gets the rupee string as a prefix.
     */
    private void updateUI(int fare, double distance) {
        totalDistance_TV.setText(":   " + myApp.getDistanceToDisplay(distance));
        fare_TV.setText(getResources().getString(R.string.rupee) + fare);
    }

    /**
     * Click handler. The comment is stored on the ride before updateRideOnPayment so the update
     * carries it; the shared flags are then reset and the ride observer is stopped before
     * navigating.
     */
    public void onOK (View view){
        Log.i("DOTAPP", "onOK()");
        comment = feedBack_ET.getText().toString();
        ride.setComment(comment);
        updateRideOnPayment();
        MainDrawerActivity.ITEM_SELECTED = -1;
        MainFragment.isCurrentLocationAvailable =false;
        myApp.stopRideObserver();
        startActivity(nextIntent);
    }

    public void addListenerOnRatingBar() {

        ratingBar_RB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            public void onRatingChanged(RatingBar ratingBar,
                                        float rating, boolean fromUser) {

                ratingString = String.valueOf(rating);
                // Ratings of 3 or lower show the feedback field; 3.5 and above hide it. onOK still
                // reads the field's text even when it is hidden.
                if (rating <= 3) {

                    feedBack_ET.setVisibility(View.VISIBLE);

                } else {
                    feedBack_ET.setVisibility(View.GONE);

                }
                ride.setDriverRating(rating);
                Log.d("DriverRating", ""+ride.getDriverRating());

            }
        });
    }

    public void updateRideOnPayment(){
        Log.i("DOTAPP", "updateRideOnPayment()");

        // Only these two keys are sent; updateChildren merges them, leaving the ride node's other
        // children unchanged.
        Map<String, Object> rideMap =new HashMap<>();
        rideMap.put("driverRating", ride.getDriverRating());
        rideMap.put("comment", ride.getComment());

        myApp.getFireRefRide().updateChildren(rideMap);
    }


    private BroadcastReceiver distanceDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP", "FareSummaryActivity      distanceDataReceiver  : ");

            // Broadcasts without this extra are ignored. The Google distance replaces the shown
            // fare and distance, but the ride's own fare and distance fields are not changed here.
            if(intent.hasExtra("distance_estimate_by_google")) {
                distanceCalculatedByGoogle = intent.getDoubleExtra("distance_estimate_by_google", 0.0);
                int fare = myApp.calculateFareFromDistance(distanceCalculatedByGoogle);
                updateUI(fare, distanceCalculatedByGoogle);
            }

        }
    };

    private BroadcastReceiver routePointsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP", "FareSummaryActivity      routePointsReceiver  : ");

            // At least one route point is needed, or get(size - 1) throws. The loop starts at
            // index 1, skipping the first point, because the origin comes from the ride's start
            // coordinates; the last point is both the destination and the final waypoint.
            ArrayList<LatLng> markerPointsLatLngList = new ArrayList<>();
            List<RoutePoint> allRoutePoints = myApp.getRoutePoints();

            //Sending waypoints to get distance
            for(int i =1; i< allRoutePoints.size(); i++){
                markerPointsLatLngList.add(new LatLng(allRoutePoints.get(i).getLat(), allRoutePoints.get(i).getLang()));
            }
            lastRoutePoint = allRoutePoints.get(allRoutePoints.size() -1);
            ride.setEndLat(lastRoutePoint.getLat());
            ride.setEndLang(lastRoutePoint.getLang());
            // The ride, now with its end coordinates, is stored back in myApp before the service
            // starts.
            myApp.setRide(ride);
            Intent distanceCalculateServiceIntent = new Intent(FareSummaryActivity.this, DistanceCalculateService.class);
            // Origin, destination and waypoints are passed as Gson JSON strings of LatLng values.
            distanceCalculateServiceIntent.putExtra("origin", gson.toJson(new LatLng(ride.getStartLat(), ride.getStartLang())));
            distanceCalculateServiceIntent.putExtra("destination", gson.toJson(new LatLng(ride.getEndLat(), ride.getEndLang())));
            distanceCalculateServiceIntent.putExtra("waypoints", gson.toJson(markerPointsLatLngList));
            startService(distanceCalculateServiceIntent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;

        // Both receivers are registered only while resumed, so broadcasts sent while the screen is
        // paused are not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(distanceDataReceiver, new IntentFilter("distance_data_receiver"));
        LocalBroadcastManager.getInstance(this).registerReceiver(routePointsReceiver, new IntentFilter("route_points_receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible =false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(distanceDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(routePointsReceiver);
    }


}

/*
 * Shows a map with the rider's location, lets the rider pick a drop-off place and a ride type,
 * sends a ride request, and follows the ride until it completes. onCreateView sets up the MapView
 * and a location listener. The first location fix centres the map, fills the pickup field and
 * starts a search for all nearby bikers through myApp. onActivityCreated wires up the views and
 * inflates the ride-type footer. Typing a drop-off starts PlacesPredictionService, picking a
 * suggestion starts GeocodingService, and their local broadcasts, along with the biker and ride
 * broadcasts, are handled by receivers that are registered only between onResume and onPause.
 */
package com.mw.dot.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mw.dot.FareSummaryActivity;
import com.mw.dot.R;
import com.mw.dot.model.Biker;
import com.mw.dot.model.Ride;
import com.mw.dot.service.GeocodingService;
import com.mw.dot.service.PlacesPredictionService;
import com.mw.dot.util.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields such as activity, myApp, createDialog, progressDialog and alertDialogBuilder are not
 * declared in this class, so they come from DOTRiderFragment. The Google Maps OnMapReadyCallback
 * is implemented by onMapReady below.
 */
public class MainFragment extends DOTRiderFragment implements OnMapReadyCallback{
    //MainFragment Instance variables
    MapView mapView;
    /**
     * Taken from mapView.getMap() in onCreateView and may be null, which is why every drawing
     * method checks it before use.
     */
    GoogleMap mapGoogle;
    LinearLayout footer_LL;
    /**
     * Both marker images are tinted in initViews.
     */
    ImageView pickupMarker_IV,dropMarker_IV;
    /**
     * The pickup field is made read-only in listeners, so its text is only ever set by code; the
     * drop-off field gets place suggestions.
     */
    AutoCompleteTextView pickUp_ACTV,dropOff_ACTV;
    /**
     * Replaced on every location change and null until the first fix; ride requests and retries
     * search around this value.
     */
    Location myLocation;
    /**
     * Static and public, so the values set when an EPACKAGE ride is confirmed can be read without
     * an instance of this fragment.
     */
    public static String receiverName,receiverNumber;

    /**
     * True while the biker details panel is expanded; it starts true and each tap on the minimize
     * button flips it.
     */
    boolean isMaximized=true;
    /**
     * Set by the ride-type footer before validation runs, and checked in validate and in the
     * confirm dialog to decide whether drop-off and receiver details are required.
     */
    public static String rideType = "ESCOOTER";
    /**
     * Cleared when updatedRideReceiver sees a COMPLETED ride.
     */
    private static boolean isRequestSentToDriver=false;

    /**
     * Kept as a field so the confirm and cancel listeners created inside the footer listener can
     * dismiss the same dialog.
     */
    Dialog dialog;
    LayoutInflater inflater;
    Animation animFadein;
    /**
     * True only between onResume and onPause.
     */
    public static boolean isFragmentVisible = false;
    /**
     * Guards the one-time first-fix handling in the location listener; onPause resets it so the
     * next fix after resuming runs that handling again.
     */
    public static boolean isCurrentLocationAvailable=false;
    Gson gson;
    /**
     * Latest prediction list parsed by predictionReceiver, one map per place.
     */
    List<HashMap<String,String>> placesPredictionHashMapList;
    ArrayAdapter<String> adapterPickup, adapterDropoff;
    /**
     * Set only when geocodingDataReceiver gets coordinates; an EPACKAGE ride cannot pass validate
     * while this is null.
     */
    LatLng destinationLatLng;
    Intent nextIntent;
    LinearLayout pickup_dropoff_LL;
    /**
     * Description strings shown as drop-off suggestions, one per prediction in the same order.
     */
    String[] placesPredictionDescriptionArray;

    /**
     * Runs in onActivityCreated after super.initThings, so activity is available here. The
     * inflater it creates is needed by inflateFooterWithView.
     */
    public void initThings(){
        super.initThings();
        gson = new Gson();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        animFadein = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_down2);
    }
    /**
     * Views are looked up on the activity, not on this fragment's root view, so this must run once
     * the activity's view hierarchy exists, as it does in onActivityCreated.
     */
    private void findThings(){
        footer_LL = (LinearLayout) activity.findViewById(R.id.footer_LL);
        pickupMarker_IV = (ImageView) activity.findViewById(R.id.pickupMarker_IV);
        dropMarker_IV = (ImageView) activity.findViewById(R.id.dropMarker_IV);
        pickUp_ACTV = (AutoCompleteTextView) activity.findViewById(R.id.pickUp_ACTV);
        dropOff_ACTV = (AutoCompleteTextView) activity.findViewById(R.id.dropOff_ACTV);

    }
    private void initViews(){
        // MULTIPLY blends the colour into the marker image, so transparent areas stay transparent
        // and the shape keeps its outline.
        pickupMarker_IV.getDrawable().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
        dropMarker_IV.getDrawable().setColorFilter(getResources().getColor(R.color.black_marker), PorterDuff.Mode.MULTIPLY);
    }
    private void listeners(){
        // A null key listener stops keyboard input, so the rider cannot type a pickup address.
        pickUp_ACTV.setKeyListener(null);
        // With a threshold of 1 the suggestion list can show after a single character, once
        // predictionReceiver has set an adapter.
        dropOff_ACTV.setThreshold(1);
        dropOff_ACTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A prediction request is sent only from the third character on, and then again on
                // every change. For example, typing "Park" sends requests for "Par" and "Park" but
                // none for "P" or "Pa".
                if(s.length()>=3){
                    Intent intent = new Intent(activity , PlacesPredictionService.class);
                    intent.putExtra("place",s.toString());
                    activity.startService(intent);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Choosing a suggestion geocodes it. The progress dialog shown here is dismissed by
        // geocodingDataReceiver whether or not coordinates are found.
        dropOff_ACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        progressDialog = createDialog.createProgressDialog("Finding co-ordinates", "This may take a while", false, null);
                        progressDialog.show();
                        Intent intent = new Intent(activity, GeocodingService.class);
                        // The adapter items are the description strings built in
                        // predictionReceiver, so the full place description is what gets geocoded.
                        intent.putExtra("address", (String) parent.getItemAtPosition(position));
                        activity.startService(intent);
            }
        });
    }
    /**
     * Clears old errors first so that only the current failures show. Both checks run even after
     * the first fails, so both fields can show an error at once.
     */
    private boolean validate(){
        boolean notErrorCase = true; //returns false when a field fails validation
        pickUp_ACTV.setError(null);
        dropOff_ACTV.setError(null);
        if(pickUp_ACTV.getText().toString().trim().length()<1) {
            pickUp_ACTV.setError("Unable to find your location");
            notErrorCase = false;
        }
        if(rideType =="EPACKAGE"){
            // Text that was typed but never geocoded fails too, and the field is emptied so the
            // rider has to pick a suggestion again.
            if(dropOff_ACTV.getText().toString().trim().length()<1 || destinationLatLng==null){
                dropOff_ACTV.setText("");
                dropOff_ACTV.setError("Please enter drop off location.");
                notErrorCase = false;
            }
        }
        return notErrorCase;
    }
    /**
     * Both checks always run. The number is measured after trimming, so " 9876543210 " counts as
     * 10 characters and passes, while "12345" fails.
     */
    private boolean validateReceiverDetails(EditText receiverName_ET, EditText receiverNumber_ET){
        boolean notErrorCase = true; //returns false when a field fails validation
        receiverName_ET.setError(null);
        receiverNumber_ET.setError(null);
        if(receiverName_ET.getText().toString().trim().length()<1) {
            receiverName_ET.setError("Please enter Receiver's name.");
            notErrorCase = false;
        }
        if(receiverNumber_ET.getText().toString().trim().length()!=10) {
            receiverNumber_ET.setError("Phone number number should be of 10 digits");
            notErrorCase = false;
        }
        return notErrorCase;
    }

    /**
     * Handles only the ride-type footer and the biker-details footer; any other layout id falls
     * through the switch and nothing happens.
     */
    private void inflateFooterWithView(int footer_id) {
        switch (footer_id) {
            case R.layout.footer_select_ride_type:
                // With attachToRoot true, inflate returns footer_LL itself, so the lookups below
                // search the whole footer. This case does not clear the footer first.
                LinearLayout footer_select_ride_type = (LinearLayout) inflater.inflate(R.layout.footer_select_ride_type, footer_LL, true);
                LinearLayout escooter_LL = (LinearLayout) footer_select_ride_type.findViewById(R.id.escooter_LL);
                LinearLayout edelivery_LL = (LinearLayout) footer_select_ride_type.findViewById(R.id.edelivery_LL);
                // One listener serves both ride options. It sets rideType from the tapped view's
                // id before validate runs, because validate depends on the type.
                View.OnClickListener onRideSelectListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.escooter_LL:
                                rideType = "ESCOOTER";
                                break;
                            case R.id.edelivery_LL:
                                rideType = "EPACKAGE";
                                break;
                        }
                        // If validation fails, the errors are already on the fields and no dialog
                        // opens.
                        if (validate()) {
                            dialog = new Dialog(activity);
                            dialog.setContentView(R.layout.custom_alert_dialog_confirm_ride);
                            dialog.show();

                            final LinearLayout receiverDetails_LL = (LinearLayout) dialog.findViewById(R.id.receiverDetails_LL);
                            // The receiver name and number section is only shown for package
                            // deliveries.
                            if (rideType != "EPACKAGE") {
                                receiverDetails_LL.setVisibility(View.GONE);
                            }

                            Button confirm_B = (Button) dialog.findViewById(R.id.confirm_B);
                            TextView cancel_TV = (TextView) dialog.findViewById(R.id.cancel_TV);

                            // For EPACKAGE, a receiver check that fails returns early, so the
                            // dialog stays open with the field errors shown.
                            confirm_B.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (rideType == "EPACKAGE") {
                                        EditText receiverName_ET = (EditText) receiverDetails_LL.findViewById(R.id.receiverName_ET);
                                        EditText receiverNumber_ET = (EditText) receiverDetails_LL.findViewById(R.id.receiverNumber_ET);
                                        if (!validateReceiverDetails(receiverName_ET, receiverNumber_ET)) {
                                            return;
                                        }
                                        // Saved only after the check passes, into the static
                                        // fields declared above.
                                        receiverName = receiverName_ET.getText().toString();
                                        receiverNumber = receiverNumber_ET.getText().toString();

                                    }
                                    dialog.dismiss();
                                    // A ride can only be requested once a location fix exists. The
                                    // progress dialog stays up until findBikerReceiver or
                                    // updatedRideReceiver dismisses it.
                                    if (myLocation != null) {
                                        myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, " Trying to create Ride");
                                        progressDialog = createDialog.createProgressDialog("Finding a Driver", "This may take a while", false, null);
                                        progressDialog.show();
                                        myApp.findAvailableBiker(myLocation);

                                    } else {
                                        alertDialogBuilder = createDialog.createAlertDialogBuilder(null, "Unable to find your location.", false);
                                        createDialog.setPositiveButton(alertDialogBuilder, "OK", null);
                                        createDialog.showAlertDialog(alertDialogBuilder);
                                    }
                                }
                            });
                            cancel_TV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                };
                escooter_LL.setOnClickListener(onRideSelectListener);
                edelivery_LL.setOnClickListener(onRideSelectListener);
                break;
            // Clears the ride-type footer first, so the biker details replace it rather than being
            // added below it.
            case R.layout.footer_biker_details:
                footer_LL.removeAllViews();
                final LinearLayout footer_biker_details = (LinearLayout) inflater.inflate(R.layout.footer_biker_details, footer_LL, true);
                final ImageButton minimize_IB = (ImageButton) footer_biker_details.findViewById(R.id.minimize_IB);
                final LinearLayout callBiker_LL = (LinearLayout) footer_biker_details.findViewById(R.id.callBiker_LL);
                if(myApp.getSelectedBiker() != null) {
                    ((TextView) footer_biker_details.findViewById(R.id.bikerName_TV)).setText(myApp.getSelectedBiker().getDisplayName());
                    // The call row is shown only when the selected biker has a non-empty phone
                    // number.
                    if(myApp.getSelectedBiker().getPhoneNumber() != null && !myApp.getSelectedBiker().getPhoneNumber().isEmpty()){
                        callBiker_LL.setVisibility(View.VISIBLE);
                        ((TextView) callBiker_LL.findViewById(R.id.bikerPhoneNo_TV)).setText(myApp.getSelectedBiker().getPhoneNumber());
                        callBiker_LL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which on Android needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + myApp.getSelectedBiker().getPhoneNumber()));
                                startActivity(intent);
                            }
                        });
                    }else{
                        callBiker_LL.setVisibility(View.GONE);
                    }
                }
                else {
                    //Selected biker can already be cleared when a ride completes very quickly
                    Toast.makeText(activity,"This toast ensures a bug is RESOLVED. This happens when you complete ride very quickly while testing",Toast.LENGTH_LONG).show();
                }
                // Hides or shows the details section and swaps the arrow so it points the way the
                // next tap will move the panel.
                minimize_IB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout driverDetails_LL = (LinearLayout) footer_biker_details.findViewById(R.id.driverDetails_LL);
                        if (isMaximized) {
                            driverDetails_LL.setVisibility(View.GONE);
                            minimize_IB.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up150x150));
                        } else {
                            driverDetails_LL.setVisibility(View.VISIBLE);
                            minimize_IB.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down150x150));
                        }
                        // Flipped after the views change, so the next tap takes the other branch.
                        isMaximized = !isMaximized;

                    }
                });
                break;
        }
    }

    // Code Related to Google Maps.............................................................................
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //code related to google map
        View rootView  = inflater.inflate(R.layout.fragment_main, container, false);
        // A MapView must be sent the host's lifecycle calls. onCreate is forwarded here, and
        // onResume, onPause, onDestroy and onLowMemory are forwarded further down.
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // getMap can return null, in which case none of the location setup below runs and only a
        // log line is written.
        mapGoogle = mapView.getMap();
        if (mapGoogle != null) {
            // The blue location dot stays on while the built-in re-centre button is hidden.
            mapGoogle.getUiSettings().setMyLocationButtonEnabled(false);
            mapGoogle.setMyLocationEnabled(true);
            mapGoogle.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Every update replaces myLocation, but only the first update after the flag
                    // was cleared centres the map, fills the pickup field and starts the biker
                    // search.
                    myLocation = location;
                    if (!isCurrentLocationAvailable) {
                        Log.i("DOTAPP", "MainFragment     onMyLocationChange()        Got location for first time");
                        isCurrentLocationAvailable = true;
                        drawMyLocation(location);
                        pickUp_ACTV.setText("Your Location");
                        myApp.startFindBikersAll(location);
                    }
                }
            });
            // Initialising the maps library lets the camera and marker-icon factories be used in
            // the drawing methods.
            MapsInitializer.initialize(getActivity());
        }
        else{
            Log.i("DOTAPP","No Google Map object");
        }
        return rootView;
    }
    /**
     * The order matters: initThings creates the inflater and Gson, findThings finds the views, and
     * initViews and listeners need those views. The footer is inflated last because it needs both
     * the inflater and footer_LL.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initThings();
        findThings();
        initViews();
        listeners();
        // Looked up here because onResume, which runs after this, brings it to the front.
        pickup_dropoff_LL = (LinearLayout) activity.findViewById(R.id.pickup_dropoff_LL);
        inflateFooterWithView(R.layout.footer_select_ride_type);
        myApp.fetchPreferencesRelatedToRide();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * If a location is already known, this marks it as available and fills the pickup field, but
     * unlike the location listener it neither moves the camera nor starts the biker search.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i("DOTAPP","MainFrag onMapReady");
        Toast.makeText(activity, "onMapReady", Toast.LENGTH_SHORT).show();
        if(myLocation!=null){
            isCurrentLocationAvailable=true;
            pickUp_ACTV.setText("Your Location");
        }
    }
    /**
     * Centres the camera on the fix at zoom 16 without animating.
     */
    public void drawMyLocation(Location location){
        Log.i("DOTAPP","drawMyLocation()");
        if (mapGoogle == null) {
            Log.i("DOTAPP","Google Map is Null");
        }else{
            LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
            mapGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }
    /**
     * Clears the map on every call. If a ride exists with status ACCEPTED, nothing is redrawn, so
     * the map stays empty until drawSelectedBiker adds the accepted biker.
     */
    public void drawAvailableBikers(){
        if(mapGoogle == null){
            Log.i("DOTAPP","No Google Map object");
        }else{
            mapGoogle.clear();
            if((myApp.getRide()!= null) && (myApp.getRide().getStatus().equalsIgnoreCase("ACCEPTED"))){
            }
            else if(myApp.getBikerList().size()>0){
                //Draw markers for all bikers found
                Log.i("DOTAPP","drawAvailableBikers() :  Drivers available  "+myApp.getBikerList().size());
                // Only the values of the biker list are used, as GeoLocation points. Their
                // latitude and longitude are copied into Google Maps LatLng objects below.
                List<GeoLocation> bikersGeoLocation = new ArrayList<GeoLocation>(myApp.getBikerList().values());
                List<LatLng> bikerAvailablePointsList = new ArrayList<LatLng>();

                for(int i=0;i<bikersGeoLocation.size();i++){
                    bikerAvailablePointsList.add(new LatLng(bikersGeoLocation.get(i).latitude,bikersGeoLocation.get(i).longitude));
                }
                // Adds one scooter marker for each biker. The camera ends centred on the first
                // point in the list at zoom 16.
                for(int i=0;i<bikerAvailablePointsList.size();i++) {
                    LatLng origin = bikerAvailablePointsList.get(i);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(origin);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.escooter32x32));
                    mapGoogle.addMarker(markerOptions);
                    mapGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(bikerAvailablePointsList.get(0), 16));
                }
            }
        }
    }
    /**
     * Clears the map and then, only for an ACCEPTED or STARTED ride with a selected biker, draws
     * that biker at their current position and centres on it. Each call therefore moves the marker
     * to where the biker is now.
     */
    public void drawSelectedBiker(){
        if(mapGoogle == null){
            Log.i("DOTAPP","No Google Map object");
        }else{
            mapGoogle.clear();
            Ride ride = myApp.getRide();
            Log.i("DOTAPP","drawSelectedBiker() :  Ride Status " + (ride != null ? ride.getStatus() : null));
            // The null checks on the ride and its status mean a ride that is missing or has no
            // status leaves the map cleared.
            if(ride != null && ride.getStatus()!=null && (ride.getStatus().equalsIgnoreCase("ACCEPTED") || ride.getStatus().equalsIgnoreCase("STARTED"))){
                Biker biker = myApp.getSelectedBiker();
                if(biker != null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(biker.getCurrentLat(), biker.getCurrentLang()));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.escooter32x32));
                    mapGoogle.addMarker(markerOptions);
                    mapGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(biker.getCurrentLat(), biker.getCurrentLang()), 16));
                }
            }
        }
    }
    /**
     * Turns the rider's own location dot on or off. It is turned off once a biker accepts and back
     * on when the ride completes.
     */
    public void enableMyLocation(boolean b){
        if(mapGoogle == null){
            Log.i("DOTAPP","No Google Map object");
        }else{
            mapGoogle.setMyLocationEnabled(b);
        }
    }
    //Lifecycle callback methods........................................................................................
    @Override
    public void onResume(){
        // The MapView is resumed before the receivers are registered.
        mapView.onResume();
        super.onResume();
        Log.i("DOTAPP","MainFragment - onResume()");
        // Keeps the pickup and drop-off panel above the map view.
        pickup_dropoff_LL.bringToFront();
        // All five receivers are registered here and unregistered in onPause, so broadcasts sent
        // while the fragment is paused are not handled by it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(findBikerAllReceiver,new IntentFilter("find_biker_all_receiver"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(findBikerReceiver,new IntentFilter("find_biker_receiver"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(updatedRideReceiver,new IntentFilter("updated_ride_object_receiver"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(predictionReceiver,new IntentFilter("prediction_data_receiver"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(geocodingDataReceiver, new IntentFilter("geocoding_receiver"));
        isFragmentVisible=true;
    }
    @Override
    public void onPause(){
        mapView.onPause();
        super.onPause();
        Log.i("DOTAPP","MainFragment - onPause()");
        // Clearing the flag means the first location fix after resuming centres the map again and
        // restarts the search for all bikers.
        isFragmentVisible=false;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(findBikerAllReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(findBikerReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updatedRideReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(predictionReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(geocodingDataReceiver);
        isCurrentLocationAvailable = false;
    }
    @Override
    public void onStart(){
        Log.i("DOTAPP","MainFragment - onStart()");
        super.onStart();
    }
    @Override
    public void onStop(){
        super.onStop();
        Log.i("DOTAPP","MainFragment - onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DOTAPP","MainFragment - onDestroy()");
        // Forwards destruction to the MapView after the fragment's own onDestroy.
        mapView.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("DOTAPP","MainFragment - onLowMemory()");
        // Lets the MapView free map resources when the system is low on memory.
        mapView.onLowMemory();
    }
//...................Receivers ................................................................
    private BroadcastReceiver findBikerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // There are three cases. With no selected biker, the rider gets a no-drivers alert
            // with Retry. With a biker but no ride, the progress dialog is only dismissed. With
            // both, the selected biker is redrawn, and the footer switches first when the sender
            // marks this as the first biker.
            Biker biker = myApp.getSelectedBiker();
            if (biker != null) {
                myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Biker Receiver - Biker is NOT NULL");
                Ride ride = myApp.getRide();
                if (ride == null) {
                    myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Biker Receiver - Ride is NULL");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        Log.i("DOTAPP", "RECEIVER_FIND_BIKER  :  dismiss1 ");
                    }
                } else {
                    myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Biker Receiver - Ride is NOT NULL");
                    // Defaults to false when the extra is missing, so only a broadcast that sets
                    // it switches the footer and hides the location dot; later broadcasts just
                    // move the marker.
                    boolean wasSelectedBikerNull = intent.getBooleanExtra("wasSelectedBikerNull", false);
                    if (wasSelectedBikerNull) {
                        myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Biker Receiver - wasSelectedBiker is NULL");
                        enableMyLocation(false);
                        // The earlier null check on the selected biker makes reading its display
                        // name here possible.
                        myApp.getServerLog().logOnServer(Constants.LogType.RIDELOG, "Ride Accepted By :" + myApp.getSelectedBiker().getDisplayName());
                        inflateFooterWithView(R.layout.footer_biker_details);
                    }
                    drawSelectedBiker();
                }
            } else {
                myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Biker Receiver - Biker is NULL");
                progressDialog.dismiss();
                alertDialogBuilder = createDialog.createAlertDialogBuilder(null, "No drivers available in your vicinity. Please try again.", false);
                // Retry shows the same progress dialog again and repeats the search around the
                // current myLocation.
                alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressDialog.show();
                        myApp.findAvailableBiker(myLocation);
                        dialog.dismiss();
                    }
                });
                createDialog.setNegativeButton(alertDialogBuilder, "OK", null);
                createDialog.showAlertDialog(alertDialogBuilder);
            }
        }
    };
    /**
     * Acts on the ride status, compared case-insensitively. CREATED and ALLOCATED_TO_DRIVER are
     * only logged, STARTED redraws the biker, ACCEPTED, COMPLETED and REJECTED change screen
     * state, and any other status is ignored. A null ride is handled like no drivers being
     * available.
     */
    private BroadcastReceiver updatedRideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP", "updatedRideReceiver  : ");
            if (myApp.getRide() != null) {
                myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Ride Receiver - Ride is NOT NULL");
                if (myApp.getRide().getStatus().equalsIgnoreCase("CREATED") || myApp.getRide().getStatus().equalsIgnoreCase("ALLOCATED_TO_DRIVER")) {
                    myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Ride Receiver - Ride is CREATED");
                } else if (myApp.getRide().getStatus().equalsIgnoreCase("ACCEPTED")) {
                    myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Ride Receiver - Ride is ACCEPTED");
                    //Draw accepted driver's location on map
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Once a ride is accepted, the search for all bikers stops and only the
                    // selected biker is followed.
                    myApp.stopFindBikersAll();
                    myApp.startBikerObserver();
                    if (myApp.getSelectedBiker() != null) {
                        // Because the ride is now ACCEPTED, drawAvailableBikers only clears the
                        // map, and drawSelectedBiker then draws the single accepted biker.
                        drawAvailableBikers();
                        drawSelectedBiker();
                        enableMyLocation(false);
                        inflateFooterWithView(R.layout.footer_biker_details);
                    }

                } else if (myApp.getRide().getStatus().equalsIgnoreCase("STARTED")) {
                    //If ride start from driver's app update his location on map
                    drawSelectedBiker();
                } else if (myApp.getRide().getStatus().equalsIgnoreCase("COMPLETED")) {
                    myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Ride Receiver - Ride is COMPLETED");
                    // After completion the all-biker search restarts around myLocation, the
                    // location dot comes back, biker tracking stops, and the fare summary screen
                    // opens.
                    myApp.startFindBikersAll(myLocation);
                    enableMyLocation(true);
                    myApp.stopBikerObserver();
                    isRequestSentToDriver=false;
                    nextIntent = new Intent(activity, FareSummaryActivity.class);
                    startActivity(nextIntent);
                } else if (myApp.getRide().getStatus().equalsIgnoreCase("REJECTED")) {
                    myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Ride Receiver - Ride is REJECTED");
                    // A rejected request stops the ride observer and clears the selected biker
                    // before offering a Retry that searches again.
                    progressDialog.dismiss();
                    myApp.stopRideObserver();
                    myApp.setSelectedBiker(null);
                    alertDialogBuilder = createDialog.createAlertDialogBuilder(null, "Your Ride request could not be processed. Please try again.", false);
                    createDialog.setNegativeButton(alertDialogBuilder, "OK", null);
                    alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog.show();
                            myApp.findAvailableBiker(myLocation);
                            dialog.dismiss();
                        }
                    });
                    createDialog.showAlertDialog(alertDialogBuilder);
                }
            } else {
                // The rider sees the same alert and Retry as in findBikerReceiver.
                myApp.getServerLog().logOnServer(Constants.LogType.RIDEREQLOG, "Ride Receiver - Ride is NULL");
                Log.i("DOTAPP", "No drivers available in your vicinity. from updatedRideReceiver");
                progressDialog.dismiss();
                alertDialogBuilder = createDialog.createAlertDialogBuilder(null, "No drivers available in your vicinity. Please try again.", false);
                alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressDialog.show();
                        myApp.findAvailableBiker(myLocation);
                        dialog.dismiss();
                    }
                });
                createDialog.setNegativeButton(alertDialogBuilder, "OK", null);
                createDialog.showAlertDialog(alertDialogBuilder);
            }
        }
    };
    /**
     * The progress dialog from choosing a suggestion is always dismissed here. A "latlng" extra
     * holds a JSON LatLng that becomes the destination; without it the drop-off text is cleared
     * and an error alert is shown.
     */
    private BroadcastReceiver geocodingDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP", "geocodingDataReceiver  : ");
            progressDialog.dismiss();
            if(intent.hasExtra("latlng")){
                // The JSON string is turned back into a Google Maps LatLng through the Gson
                // instance created in initThings.
                LatLng latLng = gson.fromJson(intent.getStringExtra("latlng"), LatLng.class);
                destinationLatLng=latLng;
            }
            else{
                dropOff_ACTV.setText("");
                alertDialogBuilder = createDialog.createAlertDialogBuilder(null, "Error occured while finding location. Please enter destination again.", false);
                createDialog.setPositiveButton(alertDialogBuilder, "OK", null);
                createDialog.showAlertDialog(alertDialogBuilder);
            }
        }
    };
    /**
     * Parses the "predictionPlaces" JSON into a list of string maps. Gson returns null for a
     * missing extra, and in that case the current suggestions are left unchanged.
     */
    private BroadcastReceiver predictionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP", "predictionReceiver  : ");
            // A TypeToken is needed so that Gson keeps the generic List of HashMap type instead of
            // the erased raw type.
            Type listType = new TypeToken<List<HashMap<String,String>>>(){}.getType();
            List<HashMap<String,String>> listHashMapPlaces = gson.fromJson(intent.getStringExtra("predictionPlaces"), listType);
            if(listHashMapPlaces != null) {
                placesPredictionHashMapList = listHashMapPlaces;
                //Only the description of each prediction is shown in the drop off suggestions
                placesPredictionDescriptionArray=new String[listHashMapPlaces.size()];
                for(int i=0;i<listHashMapPlaces.size();i++){
                    // Builds one suggestion per prediction from its "description" entry. For
                    // example, three predictions give a three-item array; a map without that key
                    // gives a null item.
                    placesPredictionDescriptionArray[i]= listHashMapPlaces.get(i).get("description");
                }
                // A new adapter replaces the previous one each time, so the list always reflects
                // the latest response.
                adapterDropoff = new ArrayAdapter<String>(activity,android.R.layout.select_dialog_item,placesPredictionDescriptionArray);
                dropOff_ACTV.setAdapter(adapterDropoff);
            }
        }
    };
    /**
     * Each broadcast redraws the bikers currently held in myApp's list.
     */
    private BroadcastReceiver findBikerAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DOTAPP","MainFragment        findBikerAllReceiver");
            // During an accepted ride this only clears the map, as drawAvailableBikers skips the
            // markers in that state.
            drawAvailableBikers();
        }
    };
}

/*
 * Robolectric tests of the main screen of MainDrawerActivity for a logged-in rider. Each test
 * seeds the database with AppTestBase's write and builds the screen with a GPS fix through
 * openMainScreenAt. It then clicks views and checks map markers, dialogs and the records read
 * back. Bikers written before the screen opens are picked up at start, and later writes also reach
 * the open screen, as the marker and ride-status tests show. The helpers share the mainScreen
 * field, a static MainFragment flag and myApp, and idle and idleFor run queued work and timers.
 */
package com.mw.dot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.maps.MapsWebServer;
import com.mw.dot.AppTestBase;
import com.mw.dot.FareSummaryActivity;
import com.mw.dot.MainDrawerActivity;
import com.mw.dot.R;
import com.mw.dot.model.Biker;
import com.mw.dot.model.Profile;
import com.mw.dot.model.Rider;
import com.mw.dot.service.GeocodingService;
import com.mw.dot.service.PlacesPredictionService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MainFragmentTest extends AppTestBase {
    // MG Road, Bengaluru; Whitefield is 15 km away
    static final double LAT = 12.9756, LNG = 77.6066;

    /**
     * Set only by openMainScreenAt; map(), requestRide and the view lookups in the tests need it
     * set first.
     */
    MainDrawerActivity mainScreen;

    @Before
    public void loggedInRider() {
        // A static field keeps its value from one test to the next in the same JVM, so it is set
        // back to false before every test.
        MainFragment.isCurrentLocationAvailable = false;
        // The e-mail set here is what a created ride carries as riderEmail.
        Profile profile = new Profile();
        profile.setEmail("asha@mail.example");
        profile.setMobileNo("9876543210");
        // This rider key is also the key the rider's server log goes under, read back as
        // RiderLog/uid-asha in the unavailable-biker test.
        myApp.setLoginRiderKey("uid-asha", true);
        myApp.setProfile(profile);
        myApp.setRider(new Rider());
        // Granted here because openMainScreenAt builds the activity only after this method has
        // run.
        shadowOf(myApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    void openMainScreenAt(double lat, double lng) {
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // lets work posted during start-up run before the fix arrives.
        mainScreen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The fix is simulated only after setup, so the location listeners the screen registered
        // while starting receive it; the second idle lets their handling finish.
        shadowOf((LocationManager) myApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    GoogleMap map() {
        // Markers are read from the map object the MapView holds, so the tests see what the screen
        // placed on it.
        return ((MapView) mainScreen.findViewById(R.id.mapView)).getMap();
    }

    /**
     * Writes a biker twice: its geo entry under BikerGL, whose "l" pair is the position the nearby
     * query follows (moving it drops the marker in the radius test), and its profile under Biker
     * with isAvailable true. The same "g" value is written for every biker, whatever lat and lng
     * are.
     */
    static void addBiker(String key, double lat, double lng) {
        write(DB + "BikerGL/" + key, biker("g", "tdr1", "l", Arrays.asList(lat, lng)));
        // the biker's app writes its own model
        Biker biker = new Biker();
        biker.setBikerId(key);
        biker.setDisplayName(key + "@bikers.example");
        biker.setPhoneNumber("9000000001");
        biker.setIsAvailable(true);
        biker.setCurrentLat(lat);
        biker.setCurrentLang(lng);
        write(DB + "Biker/" + key, biker);
    }

    /**
     * Builds a map from alternating keys and values: ("a", 1, "b", 2) gives {a=1, b=2}. A key
     * repeated later overwrites the earlier value, an odd argument count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     * The restart test also uses it to build a ride record.
     */
    static Map<String, Object> biker(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // Picks the ride type in the footer and confirms; gives the created ride's URL, or null
    String requestRide(int rideTypeId) {
        mainScreen.findViewById(rideTypeId).performClick();
        // The confirm button is in the latest dialog shown, the one the ride-type click opened;
        // the idle lets the booking finish before the ride reference is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_B).performClick();
        idle();
        // Null when no ride was created, as in the no-biker and unavailable-biker tests.
        return myApp.getRideRef();
    }

    String rideWithANearBiker() {
        // b1 is about 0.3 km north and 0.37 km east of the rider, roughly half a kilometre, close
        // enough to be booked.
        addBiker("b1", 12.9784, 77.6100);
        openMainScreenAt(LAT, LNG);
        return requestRide(R.id.escooter_LL);
    }

    @Test
    public void drawerButtonShowsTheItemsAndAnItemReplacesTheScreen() {
        openMainScreenAt(LAT, LNG);
        ListView items = mainScreen.findViewById(R.id.drawer_LV);
        assertEquals(View.GONE, items.getVisibility());
        mainScreen.findViewById(R.id.drawer_LL).performClick();
        assertEquals(View.VISIBLE, items.getVisibility());
        // Position 1 of the drawer adapter is History; position 2, clicked next, opens the
        // settings screen.
        assertEquals("History", items.getAdapter().getItem(1));

        shadowOf(items).performItemClick(2);
        idle();
        assertEquals(View.GONE, items.getVisibility());
        assertTrue(mainScreen.getVisibleFragment() instanceof SettingsFragment);
        assertEquals(2, MainDrawerActivity.ITEM_SELECTED);
    }

    @Test
    public void oneMarkerForEachBikerWithinTheRadiusAndLeavingBikersAreRemoved() {
        addBiker("b1", 12.9784, 77.6100);
        addBiker("b2", 12.9698, 77.7500);
        openMainScreenAt(LAT, LNG);
        // b1 is about half a kilometre away, while b2, about 15.5 km east, stays outside the
        // radius, so only b1 gets a marker.
        assertEquals(1, map().getMarkers().size());
        assertEquals(12.9784, map().getMarkers().get(0).getPosition().latitude, 0);

        // b3, about 1 km south-west, is added after the screen is open; a second marker appearing
        // shows that new entries are followed live.
        addBiker("b3", 12.9700, 77.6000);
        assertEquals(2, map().getMarkers().size());
        // Moving b1's "l" pair to b2's far spot takes its marker away and leaves only b3, at
        // latitude 12.97.
        write(DB + "BikerGL/b1/l", Arrays.asList(12.9698, 77.7500));
        assertEquals(1, map().getMarkers().size());
        assertEquals(12.97, map().getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void confirmedRideIsCreatedForANearBiker() {
        String rideRef = rideWithANearBiker();

        assertTrue(rideRef, rideRef.startsWith(DB + "Ride/date"));
        assertTrue(rideRef, rideRef.contains("/b1_bikers_example/"));
        Map<?, ?> ride = (Map<?, ?>) read(rideRef);
        assertEquals("ALLOCATED_TO_DRIVER", ride.get("status"));
        assertEquals("ESCOOTER", ride.get("type"));
        assertEquals("b1", ride.get("bikerId"));
        assertEquals("asha@mail.example", ride.get("riderEmail"));
        assertEquals(LAT, (Double) ride.get("startLat"), 0);
        assertEquals(false, ride.get("isPaymentReceived"));
        assertEquals(false, ride.get("isDestinationKnown"));
        // Booking also marks the chosen biker unavailable.
        assertEquals(false, read(DB + "Biker/b1/isAvailable"));
    }

    @Test
    public void withNoBikerNearNoRideIsCreatedAndRetryIsOffered() {
        addBiker("b2", 12.9698, 77.7500);
        openMainScreenAt(LAT, LNG);
        // Only the far biker exists, so no ride reference is set, the Retry dialog shows and
        // nothing at all is written under Ride.
        assertNull(requestRide(R.id.escooter_LL));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No drivers available in your vicinity. Please try again.", shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(read(DB + "Ride"));
    }

    @Test
    public void bikerThatStaysUnavailableIsAskedThreeTimesThenNoDriverIsShown() {
        addBiker("b1", 12.9784, 77.6100);
        // Set to false after addBiker set it true, so b1 is in range but never free.
        write(DB + "Biker/b1/isAvailable", false);
        openMainScreenAt(LAT, LNG);
        assertNull(requestRide(R.id.escooter_LL));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No drivers available in your vicinity. Please try again.", shadowOf(dialog).getMessage().toString());
        Map<?, ?> log = (Map<?, ?>) read("https://ridelog.example/RiderLog/uid-asha");
        // Counts "Biker unavailable" in the log's text. Splitting gives one more piece than there
        // are matches, because the text ends in '}' and leaves no empty trailing piece to drop:
        // three matches give four pieces.
        assertEquals(3, log.toString().split("Biker unavailable").length - 1);
    }

    @Test
    public void epackageNeedsADropOffLocation() {
        openMainScreenAt(LAT, LNG);
        // Choosing the parcel type with an empty drop-off sets an error on the field and opens no
        // confirm dialog.
        mainScreen.findViewById(R.id.edelivery_LL).performClick();
        assertEquals("Please enter drop off location.",
                ((TextView) mainScreen.findViewById(R.id.dropOff_ACTV)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dropOffSuggestionsAndThePickedPlaceMakeAParcelRide() throws Exception {
        // Serves the geocoding replies the services below ask for; finally stops it even when an
        // assertion fails.
        MapsWebServer server = mapsServer();
        try {
            addBiker("b1", 12.9784, 77.6100);
            openMainScreenAt(LAT, LNG);
            AutoCompleteTextView dropOff = mainScreen.findViewById(R.id.dropOff_ACTV);
            dropOff.setText("nagar");
            // Runs the prediction service the text change started, which fills the adapter;
            // "nagar" puts Indiranagar first.
            runStartedService(PlacesPredictionService.class);
            assertEquals("Indiranagar, Bengaluru, Karnataka, India", dropOff.getAdapter().getItem(0));
            // typing on: the shown suggestions narrow to Jayanagar while the new prediction is under way
            dropOff.setText("Jaya");
            // Takes the newly started prediction service off the queue without running it, so only
            // the adapter's own filtering can narrow the list.
            shadowOf(myApp).getNextStartedService();
            // Filtering finishes asynchronously, so the loop sleeps and idles until at most one
            // suggestion is left or 500 rounds of 10 ms, five seconds, have passed.
            for (int i = 0; dropOff.getAdapter().getCount() > 1 && i < 500; i++) {
                Thread.sleep(10);
                idle();
            }
            ListView shown = new ListView(mainScreen); // the drop-down list, as it hands itself to the click listener
            shown.setAdapter(dropOff.getAdapter());
            // Position 0 of the narrowed list is Jayanagar; the listener starts the geocoding
            // service with that address.
            dropOff.getOnItemClickListener().onItemClick(shown, null, 0, 0);
            // peekNextStartedService leaves the intent queued, so the geocoding service can still
            // be run on the next line.
            assertEquals("Jayanagar, Bengaluru, Karnataka, India", shadowOf(myApp).peekNextStartedService().getStringExtra("address"));
            runStartedService(GeocodingService.class);
            mainScreen.findViewById(R.id.edelivery_LL).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            ((TextView) confirm.findViewById(R.id.receiverName_ET)).setText("Meera");
            TextView receiverNumber = confirm.findViewById(R.id.receiverNumber_ET);
            // Five digits are refused with an error on the field; ten digits on the second try let
            // the parcel ride be created.
            receiverNumber.setText("98765");
            confirm.findViewById(R.id.confirm_B).performClick();
            assertEquals("Phone number number should be of 10 digits", receiverNumber.getError().toString());

            receiverNumber.setText("9876543211");
            confirm.findViewById(R.id.confirm_B).performClick();
            idle();
            Map<?, ?> ride = (Map<?, ?>) read(myApp.getRideRef());
            assertEquals("EPACKAGE", ride.get("type"));
            assertEquals("Meera", ride.get("packageReceiverName"));
            assertEquals("9876543211", ride.get("packageReceiverPhoneNumber"));

            // With the server stopped, picking the place again makes geocoding fail, which shows
            // the error dialog and clears the drop-off text.
            server.stop();
            dropOff.getOnItemClickListener().onItemClick(shown, null, 0, 0);
            runStartedService(GeocodingService.class);
            assertEquals("Error occured while finding location. Please enter destination again.",
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
            assertEquals("", dropOff.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void acceptedStartedAndCompletedRideIsFollowed() {
        String rideRef = rideWithANearBiker();

        write(rideRef + "/status", "ACCEPTED");
        // Once the ride is ACCEPTED, the biker's name and phone from its Biker record fill the
        // screen.
        assertEquals("b1@bikers.example", ((TextView) mainScreen.findViewById(R.id.bikerName_TV)).getText().toString());
        assertEquals("9000000001", ((TextView) mainScreen.findViewById(R.id.bikerPhoneNo_TV)).getText().toString());
        assertEquals(1, map().getMarkers().size());

        write(rideRef + "/status", "STARTED");
        // While the ride is STARTED, the marker follows Biker/b1/currentLat, not the BikerGL
        // entry.
        write(DB + "Biker/b1/currentLat", 12.9650);
        assertEquals(12.965, map().getMarkers().get(0).getPosition().latitude, 0);

        write(rideRef + "/status", "COMPLETED");
        // A COMPLETED status opens the fare summary.
        assertEquals(FareSummaryActivity.class.getName(),
                shadowOf(mainScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rideNotAcceptedIn45SecondsIsRejectedByTheRiderAndTheBikerFreed() {
        String rideRef = rideWithANearBiker();

        // After 44 units the ride is still waiting; one more, 45 in all, and the rider side
        // rejects it and sets b1 available again.
        idleFor(44);
        assertEquals("ALLOCATED_TO_DRIVER", ((Map<?, ?>) read(rideRef)).get("status"));
        idleFor(1);
        Map<?, ?> ride = (Map<?, ?>) read(rideRef);
        assertEquals("REJECTED", ride.get("status"));
        assertEquals("RIDER", ride.get("rejectedBy"));
        assertEquals(true, read(DB + "Biker/b1/isAvailable"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your Ride request could not be processed. Please try again.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void rideRetriedAfterTheBikerRejectedItIsNotRejectedByTheFirstRidesTimer() {
        String first = rideWithANearBiker();
        idleFor(10);
        write(first + "/status", "REJECTED");
        write(DB + "Biker/b1/isAvailable", true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String second = myApp.getRideRef();
        // Retry books a new ride with its own reference.
        assertTrue(second, !second.equals(first));

        // The first ride was booked 10 + 40 = 50 units ago, past its 45, but the second only 40
        // ago. The second stays ALLOCATED_TO_DRIVER with b1 still busy, so the first ride's timer
        // did not touch it.
        idleFor(40);
        assertEquals("ALLOCATED_TO_DRIVER", ((Map<?, ?>) read(second)).get("status"));
        assertEquals(false, read(DB + "Biker/b1/isAvailable"));
    }

    @Test
    public void acceptedRideIsNotRejectedAfter45Seconds() {
        String rideRef = rideWithANearBiker();
        write(rideRef + "/status", "ACCEPTED");
        // 60 units is past the 45-unit window, yet an accepted ride is left as it is.
        idleFor(60);
        assertEquals("ACCEPTED", ((Map<?, ?>) read(rideRef)).get("status"));
    }

    @Test
    public void restartWithARideInPreferencesResumesObservingIt() {
        addBiker("b1", 12.9784, 77.6100);
        String rideRef = DB + "Ride/date01-01-2026/b1_bikers_example/-r1";
        // Built with biker() as a plain map, using the keys startLat and startLang.
        write(rideRef, biker("bikerId", "b1", "status", "ALLOCATED_TO_DRIVER", "startLat", LAT, "startLang", LNG));
        // Seeds the app's default preferences file (package name plus _preferences, mode 0) with
        // the saved biker and ride; commit writes them before the screen is opened.
        myApp.getSharedPreferences(myApp.getPackageName() + "_preferences", 0).edit()
                .putString("biker", "{\"displayName\":\"b1@bikers.example\"}").putString("biker_ref", DB + "Biker/b1")
                .putString("ride_ref", rideRef).putString("ride", "{\"status\":\"ALLOCATED_TO_DRIVER\"}").commit();

        openMainScreenAt(LAT, LNG);
        // The path is relative to the database root, so only /Ride/... remains of the URL.
        assertEquals("/Ride/date01-01-2026/b1_bikers_example/-r1", myApp.getFireRefRide().getPath());
        write(rideRef + "/status", "ACCEPTED");
        assertEquals("ACCEPTED", myApp.getRide().getStatus());
        assertNotNull(mainScreen.findViewById(R.id.bikerName_TV));
    }
}

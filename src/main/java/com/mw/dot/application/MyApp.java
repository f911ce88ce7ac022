/*
 * Keeps the rider app's shared state in the Application object: login key, profile, rider, nearby
 * bikers, the chosen biker and the current ride. Setters mirror most of that state into
 * SharedPreferences as Gson JSON, and the fetch methods restore it. A ride request flows from
 * startFindBikersAll, which fills bikerList from a GeoFire query, to findAvailableBiker, which
 * picks one key at random. checkAndUpdateBikerAvailability then claims that biker in a
 * transaction, and createRide writes the ride node. startRideObserver watches the ride, while a
 * 45-second handler rejects it unless it is accepted first. Results reach screens only through
 * LocalBroadcastManager intents, so callers listen for those action names instead of getting
 * return values.
 */
package com.mw.dot.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Logger;
import com.firebase.client.MutableData;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.gson.Gson;
import com.mw.dot.LoginActivity;
import com.mw.dot.fragment.MainFragment;
import com.mw.dot.model.Biker;
import com.mw.dot.model.Profile;
import com.mw.dot.model.Ride;
import com.mw.dot.model.Rider;
import com.mw.dot.model.RoutePoint;
import com.mw.dot.service.GeocodingReverseService;
import com.mw.dot.util.Constants;
import com.mw.dot.util.DateFormatter;
import com.mw.dot.util.ServerLog;

import io.fabric.sdk.android.Fabric;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyApp extends Application {

	Profile profile;
	Rider rider;
	// firebase key of the logged-in user
	String loginRiderKey;

	/**
	 * Maps each biker key inside the current geo query area to the location reported when it
	 * entered; findAvailableBiker draws its random pick from these keys.
	 */
	HashMap<String, GeoLocation> bikerList;
	Biker selectedBiker;
	/**
	 * Held only in memory; the persisted "biker_ref" preference is written separately by
	 * startBikerObserver.
	 */
	String selectedBikerRefKey;
	/**
	 * Full URL of the current ride node (repo plus path), so a Firebase reference can be rebuilt
	 * from it after a restart.
	 */
	String rideRef;
	GeoFire bikerGeoFire;

	List<RoutePoint> routePoints;

	/**
	 * Number of claim attempts in the current ride request; reset to 0 when a biker is claimed,
	 * when retries run out, or when no biker reference exists.
	 */
	int rideRequestCount = 0;

	Ride ride;

	// shared preferences
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	// GSON
	Gson gson;

	// Firebase
	Firebase firebaseRef;
	Firebase fireRefBiker;
	Firebase fireRefRider;
	Firebase fireRefProfile;
	Firebase fireRefInvoice;
	Firebase fireRefRide;

	//Server Log
	Firebase firebaseRefLog;

	//Connection log
	Firebase firebaseRefConn;

	//ServerLog
	ServerLog serverLog;

	// LISTENERS
	ValueEventListener bikerValueEventListener;
	/**
	 * Listener on fireRefRide; each startRideObserver call replaces it with a new instance.
	 */
	ValueEventListener rideValueEventListener;

	// GEO QUERY
	GeoQueryEventListener bikerGQEL;
	/**
	 * Replaced on each startFindBikersAll call; stopFindBikersAll detaches the listener from
	 * whichever query is current.
	 */
	GeoQuery geoQuery;

	// HANDLER
	Handler handler;

	/**
	 * Must run before any preference read, because both fetch methods and every setter use
	 * sharedPreferences, editor and gson created here.
	 */
	private void initThings() {
		bikerList = new HashMap<String, GeoLocation>();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		gson = new Gson();
		firebaseRef = new Firebase("https://ridedb.example/");
		// Location index for bikers; the keys it reports are biker keys that findAvailableBiker
		// resolves under the Biker path.
		Firebase fireRefBikerGL = new Firebase("https://ridedb.example/"
				+ "BikerGL");
		bikerGeoFire = new GeoFire(fireRefBikerGL);
		fireRefInvoice = new Firebase("https://ridedb.example/" + "Invoice/");

		firebaseRefLog = new Firebase("https://ridelog.example/" + "RiderLog/");
		// ".info/connected" is the Firebase location that reports this client's connection state;
		// it is handed to serverLog for connection logging.
		firebaseRefConn = firebaseRef.child(".info/connected");

		serverLog = new ServerLog(this,firebaseRefLog);
		serverLog.setupConnLog(firebaseRefConn);
	}

	private void fetchPreferencesRelatedToLogin() {
		Log.i("DOTAPP", "fetchPreferencesRelatedToLogin()");

		// Passing false keeps setLoginRiderKey from writing back the value that was just read.
		if (sharedPreferences.contains("login_user_key")) {
			setLoginRiderKey(sharedPreferences.getString("login_user_key", null), false);
		}
		// Profile and rider are restored only when both are stored, so a half-saved login leaves
		// both fields untouched.
		if (sharedPreferences.contains("profile")
				&& sharedPreferences.contains("rider")) {
			Profile profile;
			Rider rider;
			String profileJson = sharedPreferences.getString("profile",
					null);
			profile = gson.fromJson(profileJson, Profile.class);
			setProfile(profile);

			String riderJson = sharedPreferences
					.getString("rider", null);
			rider = gson.fromJson(riderJson, Rider.class);

			setRider(rider);
		}
	}

	public void fetchPreferencesRelatedToRide() {
		// All four keys must be present; if any is missing, none of the ride state is restored and
		// no observer starts.
		if (sharedPreferences.contains("biker") && sharedPreferences.contains("biker_ref")
				&& sharedPreferences.contains("ride_ref")
				&& sharedPreferences.contains("ride")) {
			Biker biker;
			// BIKER
			String bikerJson = sharedPreferences.getString("biker", null);
			biker = gson.fromJson(bikerJson, Biker.class);
			setSelectedBiker(biker);
			// BIKER REF
			String bikerRef = sharedPreferences.getString("biker_ref", null);
			setSelectedBikerRefKey(bikerRef);
			// The stored value is a full node URL, so the reference is rebuilt directly from it
			// rather than from a base URL and a key.
			fireRefBiker = new Firebase(bikerRef);
			// RIDE REF
			String rideRef = sharedPreferences.getString("ride_ref", null);
			setRideRef(rideRef);
			fireRefRide = new Firebase(rideRef);
			// RIDE
			String rideJson = sharedPreferences.getString("ride", null);
			Ride ride = gson.fromJson(rideJson, Ride.class);
			setRide(ride);

            // Observers
			if (ride != null) {
				// Only the ride observer is resumed here; the biker observer is not restarted by
				// this method.
				startRideObserver();
			}
		}
	}

	@Override
	public void onCreate() {
		// Order matters: the Firebase Android context must be set before initThings builds any
		// Firebase reference, and initThings must finish before the login preferences are read.
		super.onCreate();

		// Include Fabric Crashlytics
		Fabric.with(this, new Crashlytics());

		// Android Base context for Firebase API
		Firebase.setAndroidContext(this);

		Firebase.getDefaultConfig().setLogLevel(Logger.Level.DEBUG);
		initThings();
		fetchPreferencesRelatedToLogin();
	}

	/**
	 * Broadcasts only while LoginActivity reports itself visible; otherwise the login outcome is
	 * dropped without any notice.
	 */
	private void callLoginReceiver(){
		if(LoginActivity.isActivityVisible){
			Intent intent = new Intent("login_biker_receiver");
			LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(intent);
		}
	}

    /*
	 * RIDER MODULE
	 */

	/*
	 * Check credentials and fetch user type
	 */
	public void findProfile() {
		// With no login key, nothing is read and no broadcast is sent, so the caller receives no
		// reply.
		if (loginRiderKey != null) {
			fireRefProfile = new Firebase("https://ridedb.example/"
					+ "Profile/" + loginRiderKey);

			fireRefProfile
					.addListenerForSingleValueEvent(new ValueEventListener() {

						@Override
						public void onDataChange(DataSnapshot snapshot) {
							System.out.println(snapshot.getValue());
							Profile profile = snapshot.getValue(Profile.class);
							// The role comparison ignores case, so "rider" also passes; any other
							// role, or a missing profile, ends the login with a broadcast and no
							// rider lookup.
							if (profile != null
									&& profile.getRole().equalsIgnoreCase(
											"RIDER")) {
								Log.i("DOTAPP", "Profile found");
								setProfile(profile);
								findRider();
							} else {
								callLoginReceiver();
							}
						}

						@Override
						public void onCancelled(FirebaseError error) {
							Log.i("DOTAPP",
									"Profile not found : " + error.getCode());
							callLoginReceiver();
						}

					});

		}
	}

	/*
	 * User type is RIDER Retrieve Rider details
	 */
	public void findRider() {
		Log.i("DOTAPP", "Finding Rider");
		// Follows the profile's userKey, which signUpUserRider sets to the generated key of the
		// pushed Rider node, not to the auth uid.
		fireRefRider = new Firebase("https://ridedb.example/" + "Rider/"
				+ getProfile().getUserKey());
		fireRefRider.addListenerForSingleValueEvent(new ValueEventListener() {

			@Override
			public void onDataChange(DataSnapshot snapshot) {
				Log.i("DOTAPP", "Rider found");
				Rider rider = snapshot.getValue(Rider.class);
				setRider(rider);
				// Both outcomes end in the same broadcast, so receivers must check getRider
				// themselves to tell success from failure.
				callLoginReceiver();
			}

			@Override
			public void onCancelled(FirebaseError error) {
				Log.i("DOTAPP",
						"Rider not found : " + error.getCode());
				callLoginReceiver();
			}

		});
	}

	/**
	 * A null location is ignored. The radius 2.5 is in kilometres as GeoFire uses it, and each
	 * call creates a new query while reusing one listener.
	 */
	public void startFindBikersAll(final Location location) {
		/*
		 * to find nearest bikers, the rider's current location is needed
		 */
		if (location != null) {
			// LOCATION OBSERVER
			// New observer
			geoQuery = bikerGeoFire.queryAtLocation(new GeoLocation(location
					.getLatitude(), location.getLongitude()),
					2.5);

			if (bikerGQEL == null) {
				bikerGQEL = new GeoQueryEventListener() {
					@Override
					public void onKeyEntered(String key, GeoLocation location) {
						System.out
								.println(String
										.format("Key %s entered the search area at [%f,%f]",
												key, location.latitude,
												location.longitude));

						// Entering overwrites any earlier entry for the same key, so the list
						// holds one location per biker.
						bikerList.put(key, location);

						Intent intent = new Intent(
								"find_biker_all_receiver");
						LocalBroadcastManager.getInstance(MyApp.this)
								.sendBroadcast(intent);
					}

					@Override
					public void onKeyExited(String key) {
						System.out.println(String.format(
								"Key %s is no longer in the search area", key));

						bikerList.remove(key);

						Intent intent = new Intent(
								"find_biker_all_receiver");
						LocalBroadcastManager.getInstance(MyApp.this)
								.sendBroadcast(intent);
					}

					// Moves are only logged; the location stored in bikerList stays as it was when
					// the key entered.
					@Override
					public void onKeyMoved(String key, GeoLocation location) {
						System.out.println(String.format(
								"Key %s moved within the search area to [%f,%f]",
								key, location.latitude, location.longitude));
					}

					@Override
					public void onGeoQueryReady() {
						System.out
								.println("All initial data has been loaded and events have been fired!");
					}

					@Override
					public void onGeoQueryError(FirebaseError error) {
						System.err
								.println("There was an error with this query: "
										+ error);
						Log.e("DOTAPP",
								"There was an error with GeoLocation query: "
										+ error);
					}
				};
			}

			geoQuery.addGeoQueryEventListener(bikerGQEL);

		}
	}

	/**
	 * Assumes startFindBikersAll already set geoQuery. Clearing bikerGQEL makes the next start
	 * build a fresh listener, while bikerList keeps its current entries.
	 */
	public void stopFindBikersAll() {
		if (bikerGQEL != null) {
			geoQuery.removeGeoQueryEventListener(bikerGQEL);
			bikerGQEL = null;
		}
	}

	/*
	 * 
	 * Find avaialble bikers Pick a random biker from the biker list Initiate a
	 * transaction to update isAvailable state
	 * 
	 * @param location - Refers to the users current geographical coordinates
	 */
	public void findAvailableBiker(final Location location) {

		// The previous pick is cleared first, so if no biker is found no stale biker or reference
		// remains, and the preference "biker" is removed too.
		fireRefBiker = null;
		setSelectedBiker(null);
		if (bikerList != null && bikerList.size() > 0) {
			// randInt excludes its upper bound, so with 3 bikers the index is 0, 1 or 2, always a
			// valid position in the key list.
			int randomBikerPosition = randInt(0, bikerList.size());
			String bikerKey = new ArrayList<String>(bikerList.keySet())
					.get(randomBikerPosition);
			fireRefBiker = new Firebase("https://ridedb.example/"
					+ "Biker//" + bikerKey);
			//check and update firebase biker reference node availability
			checkAndUpdateBikerAvailability(location);
		} else {
			// no biker is available
			Log.i("DOTAPP",
					"Broadcast RECEIVER_FIND_BIKER from findAvailableBiker()");
			Intent intent = new Intent("find_biker_receiver");
			LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(intent);
		}
	}

	/**
	 * Check whether biker availability changed to true or false Maintain a
	 * ridecount of 3 times Else push messages accordingly
	 * @param location - passing location as we are creating the ride in the same method, it is required when we allocate the ride
	 */

	public void checkAndUpdateBikerAvailability(final Location location) {
		// Each call counts one attempt. With three refusals the trace is count 1, retry; count 2,
		// retry; count 3, and since 3 is not below 3, it gives up and broadcasts.
		if (fireRefBiker != null) {

			rideRequestCount++;
			serverLog.logOnServer(Constants.LogType.RIDELOG, "Ride request #"+String.valueOf(rideRequestCount));
			fireRefBiker.runTransaction(new Transaction.Handler() {

				@Override
				public Transaction.Result doTransaction(MutableData currentData) {
					Biker biker = currentData.getValue(Biker.class);
					Transaction.Result rideRequestResult;
						 if(biker != null && biker.isAvailable()) {
							 serverLog.logOnServer(Constants.LogType.RIDELOG, "Biker available "+biker.getDisplayName());
							 // Claiming the biker sets isAvailable to false atomically, so two
							 // riders cannot both take the same biker; a biker already false
							 // aborts the transaction, which leads to a retry.
							 currentData.child("isAvailable").setValue(false);
							 rideRequestResult = Transaction.success(currentData);
						 } else if(biker != null && !biker.isAvailable()) {
							 serverLog.logOnServer(Constants.LogType.RIDELOG, "Biker unavailable "+biker.getDisplayName());
							 rideRequestResult = Transaction.abort();
						 } else {
							 serverLog.logOnServer(Constants.LogType.RIDELOG, "MutableData is NULL");
							 // When the node holds no biker data, the current data is committed
							 // unchanged, so onComplete still reports committed as true.
							 rideRequestResult = Transaction.success(currentData);
						 }
					return rideRequestResult;
				}

				/**
				 * This method will be called once with the results of the transaction.
				 */
				@Override
				public void onComplete(FirebaseError firebaseError,boolean committed,DataSnapshot currentData) {
					serverLog.logOnServer(Constants.LogType.RIDEREQLOG, "Transaction onComplete - "+committed);
					if (committed) {
						rideRequestCount = 0;
						Biker biker = currentData.getValue(Biker.class);
						Date rideAllocatedDate = new Date();

						String bikerKey = fireRefBiker.getKey();
						// The ride starts with status ALLOCATED_TO_DRIVER, the rider's mobile and
						// email, the pickup coordinates from the location given to
						// findAvailableBiker, the biker's display name and three copies of the
						// allocation time.
						Ride ride = new Ride(bikerKey, null, getProfile()
								.getMobileNo(), getProfile().getEmail(),
								MainFragment.rideType, null, null, location
										.getLatitude(), location.getLongitude(),
								0.0, 0.0, null, 0.0, 0.0, false, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, "ALLOCATED_TO_DRIVER",
								biker.getDisplayName(), 0, rideAllocatedDate
										.getTime(), null, rideAllocatedDate
										.toString(), null, rideAllocatedDate
										.getTime(), rideAllocatedDate.getTime(),
								null,null);
						// Only package rides carry receiver details, which are read from static
						// fields on MainFragment.
						if(ride.getType().equalsIgnoreCase("EPACKAGE")){
							ride.setReceiverDetails(MainFragment.receiverName,MainFragment.receiverNumber);
						}
						String dateString = "date"	+ new DateFormatter().formatDateToString(rideAllocatedDate);
						// Rides are grouped under the formatted allocation date and then under the
						// biker's display name, with characters not allowed in path segments
						// replaced by underscores.
						String rideBaseUrl = "https://ridedb.example/" + "Ride/"+ dateString + "/"+ emailWithoutSpecialCharacters(biker.getDisplayName());
						createRide(ride, rideBaseUrl);
					} else {
						serverLog.logOnServer(Constants.LogType.RIDEREQLOG, "Transaction onComplete - isCommited is FALSE");
						if(rideRequestCount < 3) {
							Log.i("DOTAPP", "Retry Number: "+rideRequestCount);
							findAvailableBiker(location);
						}
						else{
							rideRequestCount = 0;
							Log.i("DOTAPP",
									"Broadcast RECEIVER_FIND_BIKER from checkAndUpdateBikerAvailability()       if(rideRequestCount < Constants.MAX_RETRIES_FOR_RIDE_REQUEST)");
							Intent intent = new Intent(
									"find_biker_receiver");
							LocalBroadcastManager.getInstance(MyApp.this)
									.sendBroadcast(intent);
						}
					}
				}
			},false);
		} else {
			// Reached when findAvailableBiker set no biker reference, for example when it is
			// called directly without a pick.
			serverLog.logOnServer(Constants.LogType.RIDEREQLOG, "3 ride requests completed OR Firebase Biker Reference not present");
			rideRequestCount = 0;
			Log.i("DOTAPP",
					"Broadcast RECEIVER_FIND_BIKER from checkAndUpdateBikerAvailability()   if(fireRefBiker != null)");
			Intent intent = new Intent("find_biker_receiver");
			LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(intent);
		}

	}

	/*
	 * Pushes a new ride node under the given base URL and starts observing it
	 */
	public void createRide(final Ride ride, final String rideBaseURL) {
		Log.i("DOTAPP", "Creating Ride");
		Firebase fireRefRideDate = new Firebase(rideBaseURL);
		// creating the existence of rideRef
		fireRefRide = fireRefRideDate.push();
		fireRefRide.setValue(ride, new Firebase.CompletionListener() {
			@Override
			public void onComplete(FirebaseError firebaseError, Firebase firebase) {
				if (firebaseError == null) {
					Log.i("DOTAPP", "Ride Created");
					// Repo plus path gives the full node URL that fetchPreferencesRelatedToRide
					// and updateRideAddress later pass to new Firebase.
					String rideRefKey = firebase.getRepo().toString() + firebase.getPath().toString();
					setRide(ride);
					setRideRef(rideRefKey);
					// State, observer and rejection timer are set up only after the write
					// succeeds; on failure nothing is stored and no broadcast is sent.
					startRideObserver();
					rejectRideAfterStipulatedTime();//add handler to remove after 45 secs
				} else {
					Log.i("DOTAPP", "Ride Not Created "+firebaseError.getMessage());
				}
			}
		});

	}

	public void startGeocodingReverseService(Location startLocation,
			String rideRef, boolean isOrigin) {

		Intent intent = new Intent(MyApp.this, GeocodingReverseService.class);
		intent.putExtra("location", startLocation);
		intent.putExtra("rideRef", rideRef);
		intent.putExtra("isOrigin", isOrigin);
		startService(intent);
	}

	/**
	 * Requires fireRefRide to be set. Calling this twice without stopRideObserver registers two
	 * listeners, and each one broadcasts on every change.
	 */
	public void startRideObserver() {
		rideValueEventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				Ride ride = dataSnapshot.getValue(Ride.class);
				setRide(ride);
				// An ACCEPTED status cancels the pending 45-second rejection, so an accepted ride
				// is never marked REJECTED by the timer.
				if (ride.getStatus().equalsIgnoreCase(
						"ACCEPTED")) {
					if (handler != null) {
						Log.i("DOTAPP",
								"Handler to reject ride removed");
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}

				}

				Intent intent = new Intent(
						"updated_ride_object_receiver");
				LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(
						intent);
			}

			public void onCancelled(FirebaseError firebaseError) {
			}
		};

		fireRefRide.addValueEventListener(rideValueEventListener);
	}

	/**
	 * Clears the ride from memory and from the "ride" preference, but leaves ride_ref and the
	 * biker selection in place.
	 */
	public void stopRideObserver() {
		if (rideValueEventListener != null) {
			fireRefRide.removeEventListener(rideValueEventListener);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		setRide(null);
	}

	/*
	 * Biker Observer
	 */
	public void startBikerObserver() {
		// The listener is registered at most once until stopBikerObserver clears it; later calls
		// do nothing, even if fireRefBiker has changed.
		if (bikerValueEventListener == null) {
			bikerValueEventListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					Log.i("DOTAPP",
							"Broadcast RECEIVER_FIND_BIKER from startBikerObserver()");
					Intent intent = new Intent(
							"find_biker_receiver");
					// The extra lets receivers tell the first snapshot after selection apart from
					// later updates, because selectedBiker is still null only on the first one.
					if (getSelectedBiker() == null) {
						intent.putExtra("wasSelectedBikerNull", true);
					}
					Biker biker = dataSnapshot.getValue(Biker.class);
					setSelectedBiker(biker);
					LocalBroadcastManager.getInstance(MyApp.this)
							.sendBroadcast(intent);
				}

				@Override
				public void onCancelled(FirebaseError firebaseError) {
				}
			};
			fireRefBiker.addValueEventListener(bikerValueEventListener);
			// storing the selected biker's reference in preferences
			String bikerRefKey = fireRefBiker.getRepo().toString()
					+ fireRefBiker.getPath().toString();
			editor.putString("biker_ref", bikerRefKey);
			editor.commit();
		}
	}

	public void stopBikerObserver() {
		if (bikerValueEventListener != null) {
			Log.i("DOTAPP", "Stopped Biker Observer");
			fireRefBiker.removeEventListener(bikerValueEventListener);
			bikerValueEventListener = null;
			setSelectedBiker(null);
		}

	}

	/*
	 * Rejects the ride and frees the biker if it isn't accepted within 45 seconds
	 */
	public void rejectRideAfterStipulatedTime() {
		Log.i("DOTAPP",
				"rejectRideAfterStipulatedTime()      Handler to reject ride added");
		// The no-argument Handler binds to the calling thread's looper. The field keeps it so that
		// acceptance or stopRideObserver can cancel the callback.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("DOTAPP",
						"Ride auto rejected from RIDER. Make Biker visible again.");
				serverLog.logOnServer(Constants.LogType.RIDELOG, "Ride is not accepted");
				Map<String, Object> rideMap = new HashMap<String, Object>();
				rideMap.put("status", "REJECTED");
				rideMap.put("rejectedBy", "RIDER");
				// Marks the ride as rejected by the rider, then restores isAvailable to true on
				// the biker node, undoing the claim made by the transaction.
				fireRefRide.updateChildren(rideMap);

				Map<String, Object> bikerMap = new HashMap<String, Object>();
				bikerMap.put("isAvailable", true);
				fireRefBiker.updateChildren(bikerMap);

				setSelectedBiker(null);
				setSelectedBikerRefKey(null);
			}

		}, 45000);

	}

	/***
	 * Distance is shown in KM
	 * Converted from meters to KM
	 * Below 2KM "<2 KM" is shown
	 *
	 * @param distance - double value of meters
	 * @return distance in String format
     */
	public String getDistanceToDisplay(double distance){
		String distanceString;
		// "##.##" keeps at most two decimals and drops trailing zeros, so 2500 m gives "2.5 KM"
		// and 3456 m gives "3.46 KM".
		DecimalFormat distanceRoundOff = new DecimalFormat("##.##");
		float distanceKM = (float) (distance/ 1000f);
		String distanceUpToTwoDec = distanceRoundOff.format(distanceKM);
		// if distance is less than 2KM show < 2KM
		if(distanceKM < 2.0f){
			distanceString = "<2 KM";
		}else{
			distanceString = distanceUpToTwoDec + " KM";
		}
		return distanceString;
	}

	/*
	 * UTILITY
	 */

	public static int randInt(int min, int max) {

		Random rand = new Random();

		// Returns a value from min up to max minus 1. max must be greater than min, or nextInt
		// throws IllegalArgumentException on a zero or negative bound.
		int randomNum = rand.nextInt((max - min)) + min;

		return randomNum;
	}

	// Creating Firebase node for new sign in users - Rider
	public void signUpUserRider(String email, String password,
			final Profile profile) {
		Firebase firebaseRef2 = new Firebase("https://ridedb.example/");
		// After the account is created, a Rider node is pushed, and its key is stored as the
		// profile's userKey under Profile/<uid>. That link is what findRider follows later.
		firebaseRef2.createUser(email, password,
				new Firebase.ValueResultHandler<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						Log.i("DOTAPP",
								"SignUp successful : " + result.get("uid"));
						Rider rider = new Rider();
						rider.setDisplayName(profile.getName());
						Firebase tempFirebase = new Firebase(
								"https://ridedb.example/" + "Rider/");
						Firebase fireRefRider = tempFirebase.push();
						fireRefRider.setValue(rider);
						String key = fireRefRider.getKey();
						profile.setUserKey(key);
						Firebase fireRefProfile = new Firebase(
								"https://ridedb.example/" + "Profile/")
								.child((String) result.get("uid"));
						fireRefProfile.setValue(profile);
						// The success broadcast goes out right after the writes are issued,
						// without waiting for them to finish.
						Intent intent = new Intent(
								"sin_up_rider_receiver");
						intent.putExtra("sign_up_successful", true);
						LocalBroadcastManager.getInstance(
								getApplicationContext()).sendBroadcast(intent);
					}

					@Override
					public void onError(FirebaseError firebaseError) {
						Log.i("DOTAPP",
								"SignUp Unsuccessful : "
										+ firebaseError.getMessage());
						Toast.makeText(getApplicationContext(),
								"" + firebaseError.getMessage(),
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(
								"sin_up_rider_receiver");
						intent.putExtra("sign_up_successful", false);
						LocalBroadcastManager.getInstance(
								getApplicationContext()).sendBroadcast(intent);
					}

				});
	}

	/**
	 * rideRef is a full ride node URL; a null value is ignored. isOrigin selects startAddress or
	 * endAddress, and only that one child is updated.
	 */
	public void updateRideAddress(String rideRef, String address,
			boolean isOrigin) {
		Log.i("DOTAPP", "updateRideAddress()");

		if (rideRef != null) {
			Firebase fireRefRideTemp = new Firebase(rideRef);
			Map<String, Object> rideMap = new HashMap<String, Object>();
			if (isOrigin) {
				rideMap.put("startAddress", address);
			} else {
				rideMap.put("endAddress", address);
			}
			fireRefRideTemp.updateChildren(rideMap);
		}
	}

	/*
	 * SETTER - GETTER
	 */
	public Firebase getFireRefBiker() {
		return fireRefBiker;
	}

	public String getLoginRiderKey() {
		return loginRiderKey;
	}

	/**
	 * Pass true to persist the key under "login_user_key"; startup restoration passes false.
	 */
	public void setLoginRiderKey(String loginRiderKey, boolean setInSharedPref) {
		this.loginRiderKey = loginRiderKey;
		if(setInSharedPref){
			editor.putString("login_user_key", this.loginRiderKey);
			editor.commit();
		}
	}

	/**
	 * Falls back to the stored JSON when the field is empty, so the profile is available even
	 * before fetchPreferencesRelatedToLogin has set it.
	 */
	public Profile getProfile() {
		if (profile == null) {
			String profileJson = sharedPreferences.getString(
					"profile", null);
			if(profileJson != null) {
				profile = gson.fromJson(profileJson, Profile.class);
			}else{
				Log.i("DOTAPP",
						"Profile is Null");
			}
		}
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
		String json = gson.toJson(profile);
		editor.putString("profile", json);
		editor.commit();
	}

	public Rider getRider() {
		if (rider == null) {
			String riderJson = sharedPreferences.getString("rider",
					null);
			if(riderJson != null) {
				rider = gson.fromJson(riderJson, Rider.class);
			}else{
				Log.i("DOTAPP",
						"Rider is Null");
			}
		}
		return rider;
	}

	public void setRider(Rider rider) {
		this.rider = rider;
		if(rider == null){
			editor.remove("rider");
		}else {
			String json = gson.toJson(rider);
			editor.putString("rider", json);
		}
		editor.commit();
	}

	public Biker getSelectedBiker() {
		return selectedBiker;
	}

	/**
	 * A null value removes the "biker" preference instead of storing JSON, so a later restore does
	 * not bring a cleared biker back.
	 */
	public void setSelectedBiker(Biker selectedBiker) {
		this.selectedBiker = selectedBiker;

		if (selectedBiker != null) {
			String json = gson.toJson(selectedBiker);
			editor.putString("biker", json);
		}else{
			editor.remove("biker");
		}
		editor.commit();
	}

	public String getSelectedBikerRefKey() {
		return selectedBikerRefKey;
	}

	public void setSelectedBikerRefKey(String selectedBikerRefKey) {
		this.selectedBikerRefKey = selectedBikerRefKey;
	}

	public String getRideRef() {
		return rideRef;
	}

	/**
	 * Null removes "ride_ref", which by itself stops fetchPreferencesRelatedToRide from restoring
	 * the ride on the next start.
	 */
	public void setRideRef(String rideRef) {
		this.rideRef = rideRef;
		if(rideRef != null){
			editor.putString("ride_ref", rideRef);
		}else{
			editor.remove("ride_ref");
		}
		editor.commit();
	}

	public Ride getRide() {
		return ride;
	}

	public void setRide(Ride ride) {
		this.ride = ride;
		if(ride == null){
			editor.remove("ride");
		}else {
			editor.putString("ride",gson.toJson(ride));
		}
		editor.commit();
	}

	public Firebase getFireRefInvoice() {
		return fireRefInvoice;
	}

	public Firebase getFireRefRide() {
		return fireRefRide;
	}

	public void setFireRefRide(Firebase fireRefRide) {
		this.fireRefRide = fireRefRide;
	}

	public List<RoutePoint> getRoutePoints() {
		return routePoints;
	}

	public void setRoutePoints(List<RoutePoint> routePoints) {
		this.routePoints = routePoints;
	}

	public HashMap<String, GeoLocation> getBikerList() {
		return bikerList;
	}

	public void setFirebaseRef(Firebase firebaseRef) {
		this.firebaseRef = firebaseRef;
	}

	public Firebase getFirebaseRef() {
		return firebaseRef;
	}

	/**
	 * Check if internet is available or not.
	 *
	 * @return true if internet is available otherwise false.
	 */
	@SuppressWarnings("deprecation")
	public boolean isInternetAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true at the first network in the CONNECTED state and false if none is
			// connected or the service is missing.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public int calculateFareFromDistance(double d) {
		// Metres are rounded to whole kilometres. The base fare of 20 covers up to 2 km, with 5
		// per extra km: 5400 m rounds to 5 km, giving 20 + 3 × 5 = 35, and 2499 m rounds to 2 km,
		// giving 20.
		int distance = (int) Math.round(d / 1000);
		int fare = 20;
		if (distance > 2) {
			fare = fare + (distance - 2) * 5;
		}
		return fare;
	}

	public String emailWithoutSpecialCharacters(String email) {
		return email.replaceAll("[@.|?*<\":>+\\[\\]/' ]", "_");
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate runs, so classes stored in them can be
		// loaded during startup.
		MultiDex.install(this);
	}

	public ServerLog getServerLog() {
		return serverLog;
	}

	public void setServerLog(ServerLog serverLog) {
		this.serverLog = serverLog;
	}
}

/*
 * Base for Robolectric tests that run the real app object against a Firebase database rooted at
 * DB. Before each test the root is set to null and the main looper is drained, so every test
 * starts from an empty tree. write, read and idle make Firebase work synchronous by running queued
 * main-looper tasks before returning. mapsServer points the app's maps_api_url preference at a
 * local server, runStartedService runs the IntentService the app queued last, and withText finds a
 * visible text view by its text.
 */
package com.mw.dot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.maps.MapsWebServer;
import com.mw.dot.application.MyApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

/**
 * The app as the manifest makes it, an empty ride database, and the biker's side played through the Firebase classes
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every path a test writes or reads is built on this root.
     */
    protected static final String DB = "https://ridedb.example/";

    protected MyApp myApp;

    @Before
    public void emptyDatabase() {
        myApp = (MyApp) RuntimeEnvironment.getApplication();
        // Clearing the root removes whatever earlier tests wrote; the idle lets that write land
        // before the test body runs.
        new Firebase(DB).setValue(null);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void write(String url, Object value) {
        new Firebase(url).setValue(value);
        idle();
    }

    protected static Object read(String url) {
        // One-element array so the anonymous listener can hand its value out; read returns null
        // when nothing exists at the path.
        final Object[] value = new Object[1];
        new Firebase(url).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        // The listener only fires while the looper runs, so idle has to come before value[0] is
        // returned.
        idle();
        return value[0];
    }

    // The Google Maps web-service stand-in, set as the app's maps_api_url
    protected MapsWebServer mapsServer() throws IOException {
        MapsWebServer server = new MapsWebServer();
        // commit writes at once, so MapsApiService.getJson builds its next URL on this server's
        // address.
        PreferenceManager.getDefaultSharedPreferences(myApp).edit().putString("maps_api_url", server.getUrl()).commit();
        return server;
    }

    // Runs the service the app started last, as the system would
    protected void runStartedService(Class<? extends IntentService> service) {
        // Takes the intent from Robolectric's queue of started services; the assert checks it
        // targets the expected class.
        Intent intent = shadowOf(myApp).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, and the idle after it delivers
        // any broadcasts or Firebase writes it queued.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        idle();
    }

    // The shown view whose text is the given one
    protected static View withText(View view, String text) {
        // Only the candidate view's own visibility is checked, and buttons count as TextViews, so
        // a label such as OK matches its button.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth first, children in index order; the first match found is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches, so a caller's performClick would throw.
        return null;
    }
}

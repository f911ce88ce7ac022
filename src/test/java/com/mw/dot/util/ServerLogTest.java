/*
 * Checks where ServerLog writes: a rider's lines go under RiderLog/<rider key>/date<today> and
 * orphan lines under RiderLog/Orphan. Watching .info/connected through setupConnLog adds a
 * Connected line for the rider.
 */
package com.mw.dot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mw.dot.AppTestBase;

import org.junit.Test;

import java.util.Date;
import java.util.Map;

public class ServerLogTest extends AppTestBase {
    /**
     * The log lives on its own database host, apart from DB.
     */
    static final String LOG = "https://ridelog.example/RiderLog/";

    // The entries of today under the given log key
    private static Map<?, ?> entries(String key) {
        // The day key is built with the app's DateFormatter, so it matches the key ServerLog
        // writes under.
        return (Map<?, ?>) read(LOG + key + "/date" + new DateFormatter().formatDateToString(new Date()));
    }

    @Test
    public void logLinesGoUnderTheRiderOrAsOrphansAndTheConnectionIsLogged() {
        // Clears the whole log so the size check below counts only this test's entries.
        write(LOG, null);
        myApp.setLoginRiderKey("uid-log", false);
        myApp.getServerLog().setupConnLog(myApp.getFirebaseRef().child(".info/connected"));
        myApp.getServerLog().logOnServer(Constants.LogType.RIDELOG, "Ride request #1");
        myApp.getServerLog().orphanLogOnServer("AuthError", "a@mail.example - wrong password");
        idle();

        Map<?, ?> riderEntries = entries("uid-log");
        // Two entries: the ride request line and the Connected line from setupConnLog.
        assertEquals(2, riderEntries.size());
        // Takes the first entry in the map's own order, which the test expects to be the ride
        // request line.
        Map<?, ?> first = (Map<?, ?>) riderEntries.values().iterator().next();
        assertEquals("RIDELOG", first.get("type"));
        assertEquals("Ride request #1", first.get("message"));
        assertTrue(riderEntries.toString().contains("message=Connected"));
        Map<?, ?> orphan = (Map<?, ?>) entries("Orphan").values().iterator().next();
        assertEquals("AuthError", orphan.get("type"));
        assertEquals("a@mail.example - wrong password", orphan.get("message"));
    }
}

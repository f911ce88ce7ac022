/*
 * Each entry goes to firebaseRefLog/<rider key or "NoRider">/date<formatted date>/<push key>, or
 * under "Orphan" with a free tag. It is stored as a map of type, message and the Date.toString()
 * time, and is also written to Logcat. setupConnLog adds a listener that logs a STATUSLOG entry
 * for each change it reports.
 */
package com.mw.dot.util;

import android.content.Context;
import android.util.Log;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.mw.dot.application.MyApp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the app's log entries (type, message, time) to the log database, under the logged-in rider's key
 */
public class ServerLog {
    MyApp myApp;
    Firebase firebaseRefLog;

    public ServerLog(Context context, Firebase firebaseRefLog) {
        myApp = (MyApp) context.getApplicationContext();
        this.firebaseRefLog = firebaseRefLog;
    }

    public void logOnServer(Constants.LogType logType, String message) {
        // Entries made while getLoginRiderKey() is null collect under "NoRider".
        String riderKey = myApp.getLoginRiderKey() != null ? myApp.getLoginRiderKey() : "NoRider";
        writeLog(firebaseRefLog.child(riderKey), logType.name(), message);
    }

    // Entries that belong to no logged-in rider
    public void orphanLogOnServer(String tag, String message) {
        writeLog(firebaseRefLog.child("Orphan"), tag, message);
    }

    private void writeLog(Firebase firebaseRef, String type, String message) {
        Log.i("DOTAPP", type + " : " + message);
        Date date = new Date();
        Map<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("type", type);
        logMap.put("message", message);
        logMap.put("time", date.toString());
        // push() gives each entry its own key, so entries under the same date node do not
        // overwrite each other.
        firebaseRef.child("date" + new DateFormatter().formatDateToString(date)).push().setValue(logMap);
    }

    // Logs every change of the connection to the database (".info/connected")
    public void setupConnLog(Firebase firebaseRefConn) {
        // Nothing here removes the listener, so two calls log each change twice.
        firebaseRefConn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null or non-boolean value counts as disconnected.
                boolean connected = Boolean.TRUE.equals(snapshot.getValue());
                logOnServer(Constants.LogType.STATUSLOG, connected ? "Connected" : "Disconnected");
            }

            @Override
            public void onCancelled(FirebaseError error) {
                Log.i("DOTAPP", "Connection log cancelled : " + error.getCode());
            }
        });
    }
}

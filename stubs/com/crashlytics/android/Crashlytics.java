// Stand-in for the Crashlytics crash reporting service: nothing is reported.
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserEmail(String email) {
    }
}

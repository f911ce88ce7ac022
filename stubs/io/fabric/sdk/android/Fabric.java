// Stand-in for Fabric, which starts the Crashlytics crash reporting service: nothing is started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}

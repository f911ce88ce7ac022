// Stand-in for the Android Support Library's MultiDex: the runtimes this app runs on load every dex
// file themselves, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}

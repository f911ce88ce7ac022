// Stand-in for the Android Support Library's AppCompatActivity (no reachable registry serves it):
// a plain framework Activity that hands out the support FragmentManager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}

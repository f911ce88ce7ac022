// Stand-in for the Android Support Library's FragmentManager, over the framework's FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final android.app.FragmentManager fragmentManager;

    public FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (android.app.Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }

    /**
     * Returns the framework's transaction, unlike the Support Library, which returns its own
     * FragmentTransaction.
     */
    public FragmentTransaction beginTransaction() {
        return fragmentManager.beginTransaction();
    }
}

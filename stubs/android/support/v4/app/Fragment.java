// Stand-in for the Android Support Library's Fragment: the framework's own Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}

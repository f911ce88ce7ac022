// Stand-in for Google Play services' UiSettings (a map renderer's controls).
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

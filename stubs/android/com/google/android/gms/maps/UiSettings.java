// Stand-in for Play Services' UiSettings: remembers the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {

    public boolean allGesturesEnabled = true;
    public boolean zoomControlsEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

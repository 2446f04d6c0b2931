// Stand-in for Play Services' CameraUpdate: the point the camera moves to (null for a plain scroll).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}

/*
 * Turns a route point into map marker options: generateMarker picks one of four subclass hooks by
 * marker type and checks that speed and braking points carry event data.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;

public abstract class WMapMarkerFactory {

    public enum MarkerType { START, DESTINATION, SPEED, BRAKING }

    public MarkerOptions generateMarker(Context context, MarkerType markerType, WRoutePoint wRoutePoint) {
        MarkerOptions retVal = null;
        // A null point returns null without calling any hook; a null markerType throws
        // NullPointerException at the switch.
        if(wRoutePoint != null) {
            switch (markerType) {
                case START:
                    retVal = onGenerateRouteStartMarker(context, wRoutePoint);
                    break;
                case DESTINATION:
                    retVal = onGenerateRouteEndMarker(context, wRoutePoint);
                    break;
                case SPEED:
                    // A plain WRoutePoint given as SPEED or BRAKING returns null, so callers must
                    // handle a null result.
                    if (wRoutePoint instanceof WEventPoint) {
                        retVal = onGenerateSpeedingMarker(context, (WEventPoint) wRoutePoint);
                    }
                    break;
                case BRAKING:
                    if (wRoutePoint instanceof WEventPoint) {
                        retVal = onGenerateBrakingMarker(context, (WEventPoint) wRoutePoint);
                    }
                    break;
            }
        }

        return retVal;
    }

    protected abstract MarkerOptions onGenerateRouteStartMarker(Context context, WRoutePoint routeStartPoint);

    protected abstract MarkerOptions onGenerateRouteEndMarker(Context context, WRoutePoint routeEndPoint);

    protected abstract MarkerOptions onGenerateSpeedingMarker(Context context, WEventPoint speedingEvent);

    protected abstract MarkerOptions onGenerateBrakingMarker(Context context, WEventPoint brakingEvent);
}

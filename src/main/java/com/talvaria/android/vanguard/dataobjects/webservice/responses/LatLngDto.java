/*
 * Holds one latitude and longitude pair as doubles, read and written through plain accessors.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class LatLngDto implements Serializable {

    /**
     * Primitive doubles default to 0.0, so an unset coordinate looks the same as a real 0,0.
     */
    private double lng;
    private double lat;

    public double getLat() {
        return lat;
    }

    public void setLat(double latitude) {
        this.lat = latitude;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double longitude) {
        this.lng = longitude;
    }

    /**
     * Prints lat before lng even though lng is declared first.
     */
    @Override
    public String toString() {
        return "LatLngDto{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}

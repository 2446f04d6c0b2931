/*
 * Holds one timestamped coordinate of a route so it can be passed between components as a
 * Parcelable; getLatLng builds a new map LatLng on each call.
 */
package com.talvaria.android.wunelliui.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a journey route; time is -1 when unknown (points decoded from a polyline).
 */
public class WRoutePoint implements Parcelable {

    private long time;
    private double latitude;
    private double longitude;

    public WRoutePoint(long time, double latitude, double longitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public long getDateTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as time, latitude, longitude; createFromParcel must read them back in this same
        // order, since a Parcel stores no field names.
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<WRoutePoint> CREATOR = new Creator<WRoutePoint>() {
        @Override
        public WRoutePoint createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads match the write order.
            return new WRoutePoint(in.readLong(), in.readDouble(), in.readDouble());
        }

        @Override
        public WRoutePoint[] newArray(int size) {
            return new WRoutePoint[size];
        }
    };
}

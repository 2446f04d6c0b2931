package com.talvaria.android.wunelliui.uipojo;

/**
 * A journey event reduced to what the map needs; positions are compared with marker positions.
 */
public class SimpleEventObject {

    private long eventTime;
    private double lat;
    private double lng;
    private double limit;
    private double actual;
    private int eventType;

    public SimpleEventObject(long eventTime, double lat, double lng, double limit, double actual, int eventType) {
        this.eventTime = eventTime;
        this.lat = lat;
        this.lng = lng;
        this.limit = limit;
        this.actual = actual;
        this.eventType = eventType;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

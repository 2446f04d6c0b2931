/*
 * Carries one event with a local timestamp string, a numeric type, a limit and an actual value,
 * and a position. Its JSON keys are the capitalized field names, since no SerializedName is given.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

@SuppressWarnings("ALL")
public class Event {

    @Expose
    private String LocalDTM;
    /**
     * A raw long code; no constants for its values are defined here.
     */
    @Expose
    private long EventType;
    @Expose
    private double Limit;
    @Expose
    private double Actual;
    /**
     * Latitude and longitude are primitives, so an absent value reads as 0.0, which cannot be told
     * apart from a real zero coordinate.
     */
    @Expose
    private double Latitude;
    @Expose
    private double Longitude;

    public String getLocalDTM() {
        return LocalDTM;
    }

    public long getEventType() {
        return EventType;
    }

    public double getLimit() {
        return Limit;
    }

    public double getActual() {
        return Actual;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLocalDTM(String localDTM) {
        LocalDTM = localDTM;
    }

    public void setEventType(long eventType) {
        EventType = eventType;
    }

    public void setLimit(double limit) {
        Limit = limit;
    }

    public void setActual(double actual) {
        Actual = actual;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

}

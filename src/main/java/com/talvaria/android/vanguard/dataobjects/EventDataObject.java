/*
 * Immutable event value passed between components as a Parcelable. writeToParcel writes the six
 * fields in declaration order, and the Parcel constructor reads them back in that same order
 * through the main constructor.
 */
package com.talvaria.android.vanguard.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One journey event (row of the events table): time, position, the limit and the actual value
 * (speeds in metres per second) and the event type. Parcelled inside the journey objects.
 */
public class EventDataObject implements Parcelable {

    private final long eventTime;
    private final double lat;
    private final double lng;
    private final double eventLimit;
    private final double eventActual;
    private final int eventType;

    public EventDataObject(long eventTime, double lat, double lng, double eventLimit, double eventActual, int eventType) {
        this.eventTime = eventTime;
        this.lat = lat;
        this.lng = lng;
        this.eventLimit = eventLimit;
        this.eventActual = eventActual;
        this.eventType = eventType;
    }

    /**
     * Java evaluates arguments left to right, so the reads follow the write order: a long, four
     * doubles, then an int. Changing one side without the other shifts every field that follows.
     */
    protected EventDataObject(Parcel in) {
        this(in.readLong(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readInt());
    }

    public long getEventTime() {
        return eventTime;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getEventLimit() {
        return eventLimit;
    }

    public double getEventActual() {
        return eventActual;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventTime);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(eventLimit);
        dest.writeDouble(eventActual);
        dest.writeInt(eventType);
    }

    /**
     * Parcel rebuilds the object only through a public static field named exactly CREATOR.
     */
    public static final Parcelable.Creator<EventDataObject> CREATOR = new Parcelable.Creator<EventDataObject>() {
        @Override
        public EventDataObject createFromParcel(Parcel in) {
            return new EventDataObject(in);
        }

        @Override
        public EventDataObject[] newArray(int size) {
            return new EventDataObject[size];
        }
    };
}

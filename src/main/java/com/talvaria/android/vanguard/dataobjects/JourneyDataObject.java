/*
 * Holds one journey's times, localities, duration, distance and status, its route, event, pulse,
 * key and sub-score lists, call counts and role flags, and passes it between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel form one wire format. Both must visit the
 * fields in the same order and with the same primitive widths, and each of the five lists is
 * preceded by a presence byte. CREATOR routes unmarshalling to the Parcel constructor. The fields
 * are package-private, so classes in this package can also read and write them directly, bypassing
 * the accessors.
 */
package com.talvaria.android.vanguard.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;
import com.talvaria.android.wunelliui.maps.WRoutePoint;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class JourneyDataObject implements Parcelable {

    long journeyId;
    long startTime;
    String startTimeZone;
    String startLocality;
    long endTime;
    String endTimeZone;
    String endLocality;
    /**
     * Backs two accessor pairs, getJourneyTime/setJourneyTime and
     * getJourneyDuration/setJourneyDuration, so a write through either pair is seen by both.
     */
    double journeyDuration;
    double journeyDistance;
    int journeyStatus;
    boolean journeyViewed;
    long attemptTime;
    ArrayList<WRoutePoint> routePoints;
    ArrayList<EventDataObject> events;
    ArrayList<PulseDataObject> pulses;
    ArrayList<String> appKeys;
    ArrayList<SubScoreKeyValuePair> subScores;
    String polyline;
    float speed;
    int badgeCount;
    int phoneCallsReceived;
    int phoneCallsMade;
    int recordStartType;
    int recordStopType;
    int journeyRole;
    boolean journeyRoleSynced;
    /**
     * True for objects built with the no-argument constructor; a copy read from a parcel instead
     * takes whatever byte was written.
     */
    boolean driverValidated = true;
    int serverInvalidJourneyReasonCode;
    
    /**
     * Leaves every field at its Java default except driverValidated, so all lists and strings
     * start out null.
     */
    public JourneyDataObject() {}

    /**
     * Mirrors writeToParcel step by step. A new field must be added at the same position in both
     * methods, otherwise every value after it is read from the wrong bytes.
     */
    protected JourneyDataObject(Parcel in) {
        journeyId = in.readLong();
        startTime = in.readLong();
        startTimeZone = in.readString();
        startLocality = in.readString();
        endTime = in.readLong();
        endTimeZone = in.readString();
        endLocality = in.readString();
        journeyDuration = in.readDouble();
        journeyDistance = in.readDouble();
        journeyStatus = in.readInt();
        // Any nonzero byte counts as true; writeToParcel writes only 1 or 0.
        journeyViewed = in.readByte() != 0;
        attemptTime = in.readLong();
        // Only a byte of exactly 1 means a list follows; 0 leaves the list null, which keeps a
        // null list distinct from an empty one.
        if (in.readByte() == 1) {
            routePoints = new ArrayList<WRoutePoint>();
            // readList is given the element class's loader so that element types from this app,
            // such as WRoutePoint, can be rebuilt.
            in.readList(routePoints, WRoutePoint.class.getClassLoader());
        } else {
            routePoints = null;
        }
        if (in.readByte() == 1) {
            events = new ArrayList<EventDataObject>();
            in.readList(events, EventDataObject.class.getClassLoader());
        } else {
            events = null;
        }
        if (in.readByte() == 1) {
            pulses = new ArrayList<PulseDataObject>();
            in.readList(pulses, PulseDataObject.class.getClassLoader());
        } else {
            pulses = null;
        }
        if (in.readByte() == 1) {
            appKeys = new ArrayList<String>();
            in.readList(appKeys, String.class.getClassLoader());
        } else {
            appKeys = null;
        }
        if (in.readByte() == 1) {
            subScores = new ArrayList<SubScoreKeyValuePair>();
            in.readList(subScores, SubScoreKeyValuePair.class.getClassLoader());
        } else {
            subScores = null;
        }
        // readString returns null when writeString was given null, so polyline and the four other
        // strings keep their null state without a marker byte.
        polyline = in.readString();
        speed = in.readFloat();
        badgeCount = in.readInt();
        phoneCallsReceived = in.readInt();
        phoneCallsMade = in.readInt();
        recordStartType = in.readInt();
        recordStopType = in.readInt();
        journeyRole = in.readInt();
        // This flag travels as a full int rather than a byte, so the read must stay readInt to
        // match the writeInt in writeToParcel.
        journeyRoleSynced = in.readInt() == 1;
        serverInvalidJourneyReasonCode = in.readInt();
        // Read last, after serverInvalidJourneyReasonCode, to match the write order rather than
        // the order of the field declarations.
        driverValidated = in.readByte() != 0;
    }

    public long getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(long journeyId) {
        this.journeyId = journeyId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeZone() {
        return startTimeZone;
    }

    public void setStartTimeZone(String startTimeZone) {
        this.startTimeZone = startTimeZone;
    }

    public String getStartLocality() {
        return startLocality;
    }

    public void setStartLocality(String startLocality) {
        this.startLocality = startLocality;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeZone() {
        return endTimeZone;
    }

    public void setEndTimeZone(String endTimeZone) {
        this.endTimeZone = endTimeZone;
    }

    public String getEndLocality() {
        return endLocality;
    }

    public void setEndLocality(String endLocality) {
        this.endLocality = endLocality;
    }

    /**
     * Returns journeyDuration, the same value as getJourneyDuration.
     */
    public double getJourneyTime() {
        return journeyDuration;
    }

    /**
     * Writes journeyDuration, so it also changes what getJourneyDuration returns.
     */
    public void setJourneyTime(double journeyTime) {
        this.journeyDuration = journeyTime;
    }

    public double getJourneyDistance() {
        return journeyDistance;
    }

    public void setJourneyDistance(double journeyDistance) {
        this.journeyDistance = journeyDistance;
    }

    public int getJourneyStatus() {
        return journeyStatus;
    }

    public void setJourneyStatus(int journeyStatus) {
        this.journeyStatus = journeyStatus;
    }

    public boolean isJourneyViewed() {
        return journeyViewed;
    }

    public void setJourneyViewed(boolean journeyViewed) {
        this.journeyViewed = journeyViewed;
    }

    public long getAttemptTime() {
        return attemptTime;
    }

    public void setAttemptTime(long attemptTime) {
        this.attemptTime = attemptTime;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this journey's route.
     */
    public ArrayList<WRoutePoint> getRoutePoints() {
        return routePoints;
    }

    public void setRoutePoints(ArrayList<WRoutePoint> routePoints) {
        this.routePoints = routePoints;
    }

    public ArrayList<EventDataObject> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<EventDataObject> events) {
        this.events = events;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public ArrayList<PulseDataObject> getPulses() {
        return pulses;
    }

    public void setPulses(ArrayList<PulseDataObject> pulses) {
        this.pulses = pulses;
    }

    public ArrayList<String> getAppKeys() {
        return appKeys;
    }

    public void setAppKeys(ArrayList<String> appKeys) {
        this.appKeys = appKeys;
    }

    public int getPhoneCallsReceived() {
        return phoneCallsReceived;
    }

    public void setPhoneCallsReceived(int phoneCallsReceived) {
        this.phoneCallsReceived = phoneCallsReceived;
    }

    public int getPhoneCallsMade() {
        return phoneCallsMade;
    }

    public void setPhoneCallsMade(int phoneCallsMade) {
        this.phoneCallsMade = phoneCallsMade;
    }

    public int getRecordStartType() {
        return recordStartType;
    }

    public void setRecordStartType(int recordStartType) {
        this.recordStartType = recordStartType;
    }

    public int getRecordStopType() {
        return recordStopType;
    }

    public void setRecordStopType(int recordStopType) {
        this.recordStopType = recordStopType;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public double getJourneyDuration() {
        return journeyDuration;
    }

    public void setJourneyDuration(double journeyDuration) {
        this.journeyDuration = journeyDuration;
    }

    public ArrayList<SubScoreKeyValuePair> getSubScores() {
        return subScores;
    }

    public void setSubScores(ArrayList<SubScoreKeyValuePair> subScores) {
        this.subScores = subScores;
    }

    public int getJourneyRole() {
        return journeyRole;
    }

    public void setJourneyRole(int journeyRole) {
        this.journeyRole = journeyRole;
    }

    public boolean getJourneyRoleSynced() {
        return journeyRoleSynced;
    }

    public void setJourneyRoleSynced(boolean journeyRoleSynced) {
        this.journeyRoleSynced = journeyRoleSynced;
    }

    public int getServerInvalidJourneyReasonCode() {
        return serverInvalidJourneyReasonCode;
    }

    public void setServerInvalidJourneyReasonCode(int serverInvalidJourneyReasonCode) {
        this.serverInvalidJourneyReasonCode = serverInvalidJourneyReasonCode;
    }

    public boolean getDriverValidated() {
        return driverValidated;
    }

    public void setDriverValidated(boolean driverValidated) {
        this.driverValidated = driverValidated;
    }

    /**
     * None of the written fields is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor. For example, a journey
     * with routePoints null and events empty writes 0 for the routes, then 1 and a zero-length
     * list for the events.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(journeyId);
        dest.writeLong(startTime);
        dest.writeString(startTimeZone);
        dest.writeString(startLocality);
        dest.writeLong(endTime);
        dest.writeString(endTimeZone);
        dest.writeString(endLocality);
        dest.writeDouble(journeyDuration);
        dest.writeDouble(journeyDistance);
        dest.writeInt(journeyStatus);
        dest.writeByte((byte) (journeyViewed ? 1 : 0));
        dest.writeLong(attemptTime);
        // Writes 0 alone for a null list, or 1 followed by writeList's contents; the constructor
        // relies on this byte to decide whether to call readList.
        if (routePoints == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(routePoints);
        }
        if (events == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(events);
        }
        if (pulses == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(pulses);
        }
        if (appKeys == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(appKeys);
        }
        if (subScores == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(subScores);
        }
        // Strings need no presence byte because writeString itself encodes null.
        dest.writeString(polyline);
        dest.writeFloat(speed);
        dest.writeInt(badgeCount);
        dest.writeInt(phoneCallsReceived);
        dest.writeInt(phoneCallsMade);
        dest.writeInt(recordStartType);
        dest.writeInt(recordStopType);
        dest.writeInt(journeyRole);
        // Written as an int, unlike the byte-sized booleans, and must stay an int to match readInt
        // in the constructor.
        dest.writeInt(journeyRoleSynced ? 1 : 0);
        dest.writeInt(serverInvalidJourneyReasonCode);
        // This is the final value in the parcel, so the reader must take it as the last byte after
        // the reason code.
        dest.writeByte((byte) (driverValidated ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<JourneyDataObject> CREATOR = new Parcelable.Creator<JourneyDataObject>() {
        @Override
        public JourneyDataObject createFromParcel(Parcel in) {
            return new JourneyDataObject(in);
        }

        @Override
        public JourneyDataObject[] newArray(int size) {
            return new JourneyDataObject[size];
        }
    };
}

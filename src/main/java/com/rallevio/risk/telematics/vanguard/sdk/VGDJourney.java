package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.talvaria.android.vanguard.dataobjects.EventDataObject;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.journeys.JourneyValidationUtils;
import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;

/**
 * Representation of a single driver's journey, containing all journey data required by an implementing application
 */
public class VGDJourney implements Parcelable {

    /**
     * A new journey starts out driver validated. from() replaces this with the flag of the stored
     * journey object.
     */
    public VGDJourney() {
        this.driverValidated = true;
    }

    /**
     * Rebuilds a journey from a parcel. Fields must be read in exactly the order and width that
     * writeToParcel writes them. A parcel holds no field names, so a single mismatch shifts every
     * value read after it.
     */
    protected VGDJourney(Parcel in) {
        journeyId = in.readLong();
        startTime = in.readLong();
        startTimeZone = in.readString();
        startLocality = in.readString();
        endTime = in.readLong();
        endTimeZone = in.readString();
        endLocality = in.readString();
        journeyTime = in.readDouble();
        journeyDistance = in.readDouble();
        journeyStatus = in.readInt();
        // Stored as one byte, and any non-zero value reads as true.
        journeyViewed = in.readByte() != 0;
        attemptTime = in.readLong();
        // Each list is preceded by a presence byte: 1 means a list follows, 0 means the field was
        // null. An empty list is written with flag 1 and comes back empty, not null.
        if (in.readByte() == 0x01) {
            routePoints = new ArrayList<>();
            // The class loader lets the parcel rebuild the element type of each list entry.
            in.readList(routePoints, WRoutePoint.class.getClassLoader());
        } else {
            routePoints = null;
        }
        if (in.readByte() == 0x01) {
            events = new ArrayList<>();
            in.readList(events, EventDataObject.class.getClassLoader());
        } else {
            events = null;
        }
        if (in.readByte() == 0x01) {
            pulses = new ArrayList<>();
            in.readList(pulses, PulseDataObject.class.getClassLoader());
        } else {
            pulses = null;
        }
        if (in.readByte() == 0x01) {
            appKeys = new ArrayList<>();
            in.readList(appKeys, String.class.getClassLoader());
        } else {
            appKeys = null;
        }
        if (in.readByte() == 0x01) {
            subScores = new ArrayList<>();
            in.readList(subScores, SubScoreKeyValuePair.class.getClassLoader());
        } else {
            subScores = null;
        }
        polyline = in.readString();
        speed = in.readFloat();
        badgeCount = in.readInt();
        phoneCallsReceived = in.readInt();
        phoneCallsMade = in.readInt();
        recordStartType = in.readInt();
        recordStopType = in.readInt();
        journeyRole = in.readInt();
        // Unlike journeyViewed, this flag travels as a full int, so it has to be read with readInt
        // and not readByte.
        journeyRoleSynced = in.readInt() == 1;
        serverInvalidJourneyReasonCode = in.readInt();
        driverValidated = in.readByte() != 0;
    }

  /**
   * Unique ID of the journey
   */
    public long getJourneyId() {
        return journeyId;
    }

  /**
   * Unique ID of the journey
   */
    public void setJourneyId(final long journeyId) {
        this.journeyId = journeyId;
    }

  /**
   * Journey start time
   */
    public long getStartTime() {
        return startTime;
    }

  /**
   * Journey start time
   */
    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

  /**
   * The time zone at the journey start location
   */
    public String getStartTimeZone() {
        return startTimeZone;
    }

  /**
   * The time zone at the journey start location
   */
    public void setStartTimeZone(final String startTimeZone) {
        this.startTimeZone = startTimeZone;
    }

  /**
   * The location at which the journey started
   */
    public String getStartLocality() {
        return startLocality;
    }

  /**
   * The location at which the journey started
   */
    public void setStartLocality(final String startLocality) {
        this.startLocality = startLocality;
    }

  /**
   * Journey end time
   */
    public long getEndTime() {
        return endTime;
    }

  /**
   * Journey end time
   */
    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

  /**
   * The time zone at the journey end location
   */
    public String getEndTimeZone() {
        return endTimeZone;
    }

  /**
   * The time zone at the journey end location
   */
    public void setEndTimeZone(final String endTimeZone) {
        this.endTimeZone = endTimeZone;
    }

  /**
   * The location at which the journey ended
   */
    public String getEndLocality() {
        return endLocality;
    }

  /**
   * The location at which the journey ended
   */
    public void setEndLocality(final String endLocality) {
        this.endLocality = endLocality;
    }

  /**
   * The time between the start and end of the journey
   */
    public double getJourneyTime() {
        return journeyTime;
    }

  /**
   * The time between the start and end of the journey
   */
    public void setJourneyTime(final double journeyTime) {
        this.journeyTime = journeyTime;
    }

  /**
   * The total distance of the journey
   */
    public double getJourneyDistance() {
        return journeyDistance;
    }

  /**
   * The total distance of the journey
   */
    public void setJourneyDistance(final double journeyDistance) {
        this.journeyDistance = journeyDistance;
    }

  /**
   * The current status of the journey, see {@link VGDJourneyStatus} for possible values
   */
    public int getJourneyStatus() {
        return journeyStatus;
    }

  /**
   * The current status of the journey, see {@link VGDJourneyStatus} for possible values
   */
    public void setJourneyStatus(final int journeyStatus) {
        this.journeyStatus = journeyStatus;
    }

  /**
   * Flag denoting if the journey has been viewed or not
   */
    public boolean isJourneyViewed() {
        return journeyViewed;
    }

  /**
   * Flag denoting if the journey has been viewed or not
   */
    public void setJourneyViewed(final boolean journeyViewed) {
        this.journeyViewed = journeyViewed;
    }

  /**
   * The upload attempt time of the journey
   */
    public long getAttemptTime() {
        return attemptTime;
    }

  /**
   * The upload attempt time of the journey
   */
    public void setAttemptTime(final long attemptTime) {
        this.attemptTime = attemptTime;
    }

  /**
   * A list of waypoints, see {@link WRoutePoint} for details
   */
    public ArrayList<WRoutePoint> getRoutePoints() {
        return routePoints;
    }

  /**
   * A list of waypoints, see {@link WRoutePoint} for details
   */
    public void setRoutePoints(final ArrayList<WRoutePoint> routePoints) {
        this.routePoints = routePoints;
    }

  /**
   * A list of events of interest which may have occurred during the drivers journey, see {@link EventDataObject} for details
   */
    public ArrayList<EventDataObject> getEvents() {
        return events;
    }

  /**
   * A list of events of interest which may have occurred during the drivers journey, see {@link EventDataObject} for details
   */
    public void setEvents(final ArrayList<EventDataObject> events) {
        this.events = events;
    }

  /**
   * The speed of the vehicle
   */
    public float getSpeed() {
        return speed;
    }

  /**
   * The speed of the vehicle
   */
    public void setSpeed(final float speed) {
        this.speed = speed;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(final int badgeCount) {
        this.badgeCount = badgeCount;
    }

  /**
   * A list of pulses, see {@link PulseDataObject} for the structure of a pulse
   */
    public ArrayList<PulseDataObject> getPulses() {
        return pulses;
    }

  /**
   * A list of pulses, see {@link PulseDataObject} for the structure of a pulse
   */
    public void setPulses(final ArrayList<PulseDataObject> pulses) {
        this.pulses = pulses;
    }

  /**
   * App keys associated with the journey
   */
    public ArrayList<String> getAppKeys() {
        return appKeys;
    }

  /**
   * App keys associated with the journey
   */
    public void setAppKeys(final ArrayList<String> appKeys) {
        this.appKeys = appKeys;
    }

  /**
   * The number of phone calls received during the journey
   */
    public int getPhoneCallsReceived() {
        return phoneCallsReceived;
    }

  /**
   * The number of phone calls received during the journey
   */
    public void setPhoneCallsReceived(final int phoneCallsReceived) {
        this.phoneCallsReceived = phoneCallsReceived;
    }

  /**
   * The number of phone calls made during the journey
   */
    public int getPhoneCallsMade() {
        return phoneCallsMade;
    }

  /**
   * The number of phone calls made during the journey
   */
    public void setPhoneCallsMade(final int phoneCallsMade) {
        this.phoneCallsMade = phoneCallsMade;
    }

  /**
   * The method by which the journey recording was started
   */
    public int getRecordStartType() {
        return recordStartType;
    }

  /**
   * The method by which the journey recording was started
   */
    public void setRecordStartType(final int recordStartType) {
        this.recordStartType = recordStartType;
    }

  /**
   * The method by which the journey recording was stopped
   */
    public int getRecordStopType() {
        return recordStopType;
    }

  /**
   * The method by which the journey recording was stopped
   */
    public void setRecordStopType(final int recordStopType) {
        this.recordStopType = recordStopType;
    }

  /**
   * A route path for the journey, representing the route points for the journey as a polyline
   */
    public String getPolyline() {
        return polyline;
    }

  /**
   * A route path for the journey, representing the route points for the journey as a polyline
   */
    public void setPolyline(final String polyline) {
        this.polyline = polyline;
    }

  /**
   * The journey duration, stored as the journey time
   */
    public double getJourneyDuration() {
        return journeyTime;
    }

  /**
   * The journey duration, stored as the journey time
   */
    public void setJourneyDuration(final double journeyDuration) {
        // Overwrites any value given to setJourneyTime, and the reverse, since both write the same
        // field.
        this.journeyTime = journeyDuration;
    }

  /**
   * The list of {@link SubScoreKeyValuePair} sub scores of the journey
   */
    public ArrayList<SubScoreKeyValuePair> getSubScores() {
        return subScores;
    }

  /**
   * The list of {@link SubScoreKeyValuePair} sub scores of the journey
   */
    public void setSubScores(final ArrayList<SubScoreKeyValuePair> subScores) {
        this.subScores = subScores;
    }

  /**
   * The journey role describes who was in charge of the vehicle during the recorded journey
   */
    public int getJourneyRole() {
        return journeyRole;
    }

  /**
   * The journey role describes who was in charge of the vehicle during the recorded journey
   */
    public void setJourneyRole(final int journeyRole) {
        this.journeyRole = journeyRole;
    }

  /**
   * Flag indicating if the Journey Role has been sync'd with the server
   */
    public boolean getJourneyRoleSynced() {
        return this.journeyRoleSynced;
    }

  /**
   * Flag indicating if the Journey Role has been sync'd with the server
   */
    public void setJourneyRoleSynced(final boolean journeyRoleSynced) {
        this.journeyRoleSynced = journeyRoleSynced;
    }

  /**
   * The reason code which denotes why a journey was deemed invalid
   */
    public int getServerInvalidJourneyReasonCode() {
        return serverInvalidJourneyReasonCode;
    }

  /**
   * The reason code which denotes why a journey was deemed invalid
   */
    public void setServerInvalidJourneyReasonCode(final int serverInvalidJourneyReasonCode) {
        this.serverInvalidJourneyReasonCode = serverInvalidJourneyReasonCode;
    }

    public boolean getDriverValidated() {
        return driverValidated;
    }

    public void setDriverValidated(final boolean driverValidated) {
        this.driverValidated = driverValidated;
    }

  /**
   * No file descriptors are written, so no content flags are reported.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the fields in the same order the Parcel constructor reads them. A new field must be
   * added at the same position in both, or every later field is read wrongly.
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
    dest.writeDouble(journeyTime);
    dest.writeDouble(journeyDistance);
    dest.writeInt(journeyStatus);
    // One byte: 1 for true, 0 for false.
    dest.writeByte((byte) (journeyViewed ? 1 : 0));
    dest.writeLong(attemptTime);
    // A presence byte goes before each list: 0 for null, or 1 followed by the list. The reader
    // relies on it to tell a null list from an empty one.
    if (routePoints == null) {
        dest.writeByte((byte)0);
    } else {
        dest.writeByte((byte)1);
        dest.writeList(routePoints);
    }
    if (events == null) {
        dest.writeByte((byte)0);
    } else {
        dest.writeByte((byte)1);
        dest.writeList(events);
    }
    if (pulses == null) {
        dest.writeByte((byte)0);
    } else {
        dest.writeByte((byte)1);
        dest.writeList(pulses);
    }
    if (appKeys == null) {
        dest.writeByte((byte)0);
    } else {
        dest.writeByte((byte)1);
        dest.writeList(appKeys);
    }
    if (subScores == null) {
        dest.writeByte((byte)0);
    } else {
        dest.writeByte((byte)1);
        dest.writeList(subScores);
    }
    dest.writeString(polyline);
    dest.writeFloat(speed);
    dest.writeInt(badgeCount);
    dest.writeInt(phoneCallsReceived);
    dest.writeInt(phoneCallsMade);
    dest.writeInt(recordStartType);
    dest.writeInt(recordStopType);
    dest.writeInt(journeyRole);
    // Written as an int, not a byte, to match the readInt in the Parcel constructor.
    dest.writeInt(journeyRoleSynced ? 1 : 0);
    dest.writeInt(serverInvalidJourneyReasonCode);
    dest.writeByte((byte) (driverValidated ? 1 : 0));
  }

  /**
   * Required by Parcelable. The platform finds this field by name to rebuild journeys from a
   * parcel, so it must stay public, static and named CREATOR.
   */
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<VGDJourney> CREATOR
          = new Parcelable.Creator<VGDJourney>() {
          @Override
          public VGDJourney createFromParcel(Parcel in) {
              return new VGDJourney(in);
          }

          @Override
          public VGDJourney[] newArray(int size) {
              return new VGDJourney[size];
          }
    };

    /**
     * Builds a journey from a stored journey object, field by field; jdo must not be null. Because
     * setJourneyDuration runs after setJourneyTime and writes the same field, the duration from
     * jdo is the value kept. For example, a time of 120 and a duration of 125 leave 125.
     */
    public static VGDJourney from(final JourneyDataObject jdo) {
        VGDJourney journey = new VGDJourney();
        journey.setJourneyId(jdo.getJourneyId());
        journey.setStartTime(jdo.getStartTime());
        journey.setStartTimeZone(jdo.getStartTimeZone());
        journey.setStartLocality(jdo.getStartLocality());
        journey.setEndTime(jdo.getEndTime());
        journey.setEndTimeZone(jdo.getEndTimeZone());
        journey.setEndLocality(jdo.getEndLocality());
        journey.setJourneyTime(jdo.getJourneyTime());
        journey.setJourneyDistance(jdo.getJourneyDistance());
        journey.setJourneyStatus(jdo.getJourneyStatus());
        journey.setJourneyViewed(jdo.isJourneyViewed());
        journey.setAttemptTime(jdo.getAttemptTime());
        journey.setRoutePoints(jdo.getRoutePoints());
        journey.setEvents(jdo.getEvents());
        journey.setSpeed(jdo.getSpeed());
        journey.setBadgeCount(jdo.getBadgeCount());
        journey.setPulses(jdo.getPulses());
        journey.setAppKeys(jdo.getAppKeys());
        journey.setPhoneCallsReceived(jdo.getPhoneCallsReceived());
        journey.setPhoneCallsMade(jdo.getPhoneCallsMade());
        journey.setRecordStartType(jdo.getRecordStartType());
        journey.setRecordStopType(jdo.getRecordStopType());
        journey.setPolyline(jdo.getPolyline());
        // Replaces the journey time set above, since both setters write journeyTime.
        journey.setJourneyDuration(jdo.getJourneyDuration());
        journey.setSubScores(jdo.getSubScores());
        journey.setJourneyRole(jdo.getJourneyRole());
        journey.setJourneyRoleSynced(jdo.getJourneyRoleSynced());
        journey.setServerInvalidJourneyReasonCode(jdo.getServerInvalidJourneyReasonCode());
        journey.setDriverValidated(jdo.getDriverValidated());

        return journey;
    }

    /**
     * The reverse of from(), producing the form the validation utilities take; journey must not be
     * null. A field added to this class needs a line here, in from(), and in both parcel methods.
     */
    public static JourneyDataObject convertToJourneyDataObject(final VGDJourney journey) {
        JourneyDataObject object = new JourneyDataObject();
        object.setJourneyId(journey.getJourneyId());
        object.setStartTime(journey.getStartTime());
        object.setStartTimeZone(journey.getStartTimeZone());
        object.setStartLocality(journey.getStartLocality());
        object.setEndTime(journey.getEndTime());
        object.setEndTimeZone(journey.getEndTimeZone());
        object.setEndLocality(journey.getEndLocality());
        object.setJourneyTime(journey.getJourneyTime());
        object.setJourneyDistance(journey.getJourneyDistance());
        object.setJourneyStatus(journey.getJourneyStatus());
        object.setJourneyViewed(journey.isJourneyViewed());
        object.setAttemptTime(journey.getAttemptTime());
        object.setRoutePoints(journey.getRoutePoints());
        object.setEvents(journey.getEvents());
        object.setSpeed(journey.getSpeed());
        object.setBadgeCount(journey.getBadgeCount());
        object.setPulses(journey.getPulses());
        object.setAppKeys(journey.getAppKeys());
        object.setPhoneCallsReceived(journey.getPhoneCallsReceived());
        object.setPhoneCallsMade(journey.getPhoneCallsMade());
        object.setRecordStartType(journey.getRecordStartType());
        object.setRecordStopType(journey.getRecordStopType());
        object.setPolyline(journey.getPolyline());
        // Both values here come from journeyTime, so the time and duration sent to the data object
        // are always equal.
        object.setJourneyDuration(journey.getJourneyDuration());
        object.setSubScores(journey.getSubScores());
        object.setJourneyRole(journey.getJourneyRole());
        object.setJourneyRoleSynced(journey.getJourneyRoleSynced());
        object.setServerInvalidJourneyReasonCode(journey.getServerInvalidJourneyReasonCode());
        object.setDriverValidated(journey.getDriverValidated());

        return object;
    }

  /**
   * Is the current Journey valid, based upon the configuration settings at the time of
   * this method being called?
   *
   * @param error Receives the validation error if the journey is invalid
   * @return true if the Journey meets the minimum configuration settings for a Journey to be
   *     valid.
   */
    public boolean isValid(Context context, VGDJourneyError error) {
        boolean valid = false;

        VGDJourneyError journeyError = JourneyValidationUtils.validateJourney(context, convertToJourneyDataObject(this), false);
        if (journeyError != null) {
            ExternalLogger.w(context, "VGDJourney", String.format("Journey %1$s has been found to be invalid! Deleting journey and pulses...", String.valueOf(getJourneyId())));
            error.set(journeyError);
        } else {
            // Reached only when general validation passed, so a journey that fails both stages
            // reports only the general error.
            VGDJourneyError gpsError = JourneyValidationUtils.validateJourneyGps(context, convertToJourneyDataObject(this), false);
            if (gpsError != null) {
                ExternalLogger.w(context, "VGDJourney", String.format("Journey %s has been found to have poor GPS! Deleting pulses and marking journey as poor GPS...", String.valueOf(getJourneyId())));
                error.set(gpsError);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    // Instance field store

    private long journeyId;
    private long startTime;
    private String startTimeZone;
    private String startLocality;
    private long endTime;
    private String endTimeZone;
    private String endLocality;
    /**
     * Backs both journey time and journey duration.
     */
    private double journeyTime;
    private double journeyDistance;
    private int journeyStatus;
    private boolean journeyViewed;
    private long attemptTime;
    /**
     * Each list field may be null. Null and empty survive parcelling as distinct values.
     */
    private ArrayList<WRoutePoint> routePoints;
    private ArrayList<EventDataObject> events;
    private float speed;
    private int badgeCount;
    private ArrayList<PulseDataObject> pulses;
    private ArrayList<String> appKeys;
    private int phoneCallsReceived;
    private int phoneCallsMade;
    private int recordStartType;
    private int recordStopType;
    private String polyline;
    private ArrayList<SubScoreKeyValuePair> subScores;
    // Journey role flag.
    private int journeyRole;
    // Has the journey role been sync'd with the server as yet?
    private boolean journeyRoleSynced;
    // Reason code for why this journey was deemed invalid on the server
    private int serverInvalidJourneyReasonCode;
    /**
     * Written to and read from a parcel as one byte. Defaults to true in new journeys.
     */
    private boolean driverValidated;
}

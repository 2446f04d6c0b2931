/*
 * Holds one badge's id, type, progress, level thresholds, dependency ids and sharing flags, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * define one byte layout and must visit the fields in the same order. Each nullable list is
 * preceded by a presence byte, and the nullable Boolean is packed into a three-valued byte.
 * CREATOR routes unmarshalling to that constructor, and toString renders the fields as JSON
 * through Gson.
 */
package com.talvaria.android.vanguard.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class BadgeDataObject implements Parcelable {

    private int badgeId;
    private int badgeTypeId;
    private double progress;
    private List<Double> levels;
    private List<Integer> badgeDependencies;
    private long journeyTriggeringLastLevel;
    private boolean shared;
    private boolean autoShared;
    /**
     * Boxed so it can also be null; the parcel format gives that third state its own byte.
     */
    private Boolean isImperial;

    /**
     * Both lists are kept by reference, so later changes to the caller's lists show through this
     * object.
     */
    public BadgeDataObject(int badgeId, int badgeTypeId, double progress, List<Double> levels, List<Integer> badgeDependencies, long journeyTriggeringLastLevel, boolean shared, boolean autoShared, Boolean isImperial) {
        this.badgeId = badgeId;
        this.badgeTypeId = badgeTypeId;
        this.progress = progress;
        this.levels = levels;
        this.badgeDependencies = badgeDependencies;
        this.journeyTriggeringLastLevel = journeyTriggeringLastLevel;
        this.shared = shared;
        this.autoShared = autoShared;
        this.isImperial = isImperial;
    }

    @Override
    public String toString() {
        // A new Gson serializes the fields by reflection; with Gson's default settings, null
        // fields such as an unset isImperial or levels are left out of the JSON.
        return new Gson().toJson(this);
    }

    public int getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public int getBadgeTypeId() {
        return badgeTypeId;
    }

    public void setBadgeTypeId(int badgeTypeId) {
        this.badgeTypeId = badgeTypeId;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public List<Double> getLevels() {
        return levels;
    }

    public void setLevels(List<Double> levels) {
        this.levels = levels;
    }

    public List<Integer> getBadgeDependencies() {
        return badgeDependencies;
    }

    public void setBadgeDependencies(List<Integer> badgeDependencies) {
        this.badgeDependencies = badgeDependencies;
    }

    public long getJourneyTriggeringLastLevel() {
        return journeyTriggeringLastLevel;
    }

    public void setJourneyTriggeringLastLevel(long journeyTriggeringLastLevel) {
        this.journeyTriggeringLastLevel = journeyTriggeringLastLevel;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isAutoShared() {
        return autoShared;
    }

    public void setAutoShared(boolean autoShared) {
        this.autoShared = autoShared;
    }

    public Boolean getIsImperial() {
        return isImperial;
    }

    public void setIsImperial(Boolean isImperial) {
        this.isImperial = isImperial;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added at a different position on
     * one side shifts every later read.
     */
    protected BadgeDataObject(Parcel in) {
        badgeId = in.readInt();
        badgeTypeId = in.readInt();
        progress = in.readDouble();
        // Only 0x01 means a list follows; 0x00 leaves levels null, so a null list and an empty
        // list stay distinct.
        if (in.readByte() == 0x01) {
            levels = new ArrayList<Double>();
            in.readList(levels, Double.class.getClassLoader());
        } else {
            levels = null;
        }
        if (in.readByte() == 0x01) {
            badgeDependencies = new ArrayList<Integer>();
            in.readList(badgeDependencies, Integer.class.getClassLoader());
        } else {
            badgeDependencies = null;
        }
        journeyTriggeringLastLevel = in.readLong();
        shared = in.readByte() != 0x00;
        autoShared = in.readByte() != 0x00;
        byte isImperialVal = in.readByte();
        // 0x02 decodes to null, 0x00 to false and any other byte to true, so the 0x01 written for
        // true comes back as true.
        isImperial = isImperialVal == 0x02 ? null : isImperialVal != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(badgeId);
        dest.writeInt(badgeTypeId);
        dest.writeDouble(progress);
        // A null list writes only 0x00; an empty list writes 0x01 and then writeList's zero-length
        // list, which the reader restores as an empty ArrayList.
        if (levels == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(levels);
        }
        if (badgeDependencies == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(badgeDependencies);
        }
        dest.writeLong(journeyTriggeringLastLevel);
        dest.writeByte((byte) (shared ? 0x01 : 0x00));
        dest.writeByte((byte) (autoShared ? 0x01 : 0x00));
        // 0x02 marks null so it cannot collide with the 0x00 and 0x01 used for false and true.
        if (isImperial == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isImperial ? 0x01 : 0x00));
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BadgeDataObject> CREATOR = new Parcelable.Creator<BadgeDataObject>() {
        @Override
        public BadgeDataObject createFromParcel(Parcel in) {
            return new BadgeDataObject(in);
        }

        @Override
        public BadgeDataObject[] newArray(int size) {
            return new BadgeDataObject[size];
        }
    };
}

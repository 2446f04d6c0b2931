/*
 * Holds one badge record as plain get/set properties and adds two derived behaviours:
 * getLastLevelAchievedTimeStamp turns the stored LastLevelAchievedDTM text into epoch
 * milliseconds, and compareTo orders badges by that number. Every other accessor reads or writes
 * its field directly with no checks. The object keeps no state beyond its fields.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Data object model for config client badge.
 */
public class ConfigClientBadgeDto implements Serializable, Comparable<ConfigClientBadgeDto> {
    private int BadgeID;
    private int BadgeType;
    private double Progress;
    /**
     * Boxed, so it can be null when never set, unlike the primitive fields, which default to 0;
     * callers that unbox it must handle null.
     */
    private Integer PctComplete;
    private long LastLevelJourneyID;
    private long LastLevelSourceJourneyId;
    /**
     * Kept as raw text and only turned into a time in getLastLevelAchievedTimeStamp, so a badly
     * formatted value surfaces there as 0 rather than when it is set.
     */
    private String LastLevelAchievedDTM;
    private List<Double> BadgeLevels;
    private List<Integer> BadgeDependencies;
    private Boolean IsImperial;

    public int getBadgeID() {
        return BadgeID;
    }

    public void setBadgeID(int badgeID) {
        BadgeID = badgeID;
    }

    public int getBadgeType() {
        return BadgeType;
    }

    public void setBadgeType(int badgeType) {
        BadgeType = badgeType;
    }

    public double getProgress() {
        return Progress;
    }

    public void setProgress(double progress) {
        Progress = progress;
    }

    public Integer getPctComplete() {
        return PctComplete;
    }

    public void setPctComplete(Integer pctComplete) {
        PctComplete = pctComplete;
    }

    public long getLastLevelJourneyID() {
        return LastLevelJourneyID;
    }

    public void setLastLevelJourneyID(long lastLevelJourneyID) {
        LastLevelJourneyID = lastLevelJourneyID;
    }

    public long getLastLevelSourceJourneyId() {
        return LastLevelSourceJourneyId;
    }

    public void setLastLevelSourceJourneyId(long lastLevelSourceJourneyId) {
        LastLevelSourceJourneyId = lastLevelSourceJourneyId;
    }

    public String getLastLevelAchievedDTM() {
        return LastLevelAchievedDTM;
    }

    /**
     * Returns epoch milliseconds, or 0 when the text is null or cannot be parsed, so callers
     * cannot tell a missing value from a bad one. A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared between threads. The pattern expects date, a literal T,
     * time with milliseconds and a numeric zone offset. parse reads from the start of the string
     * and may leave extra trailing text unread.
     */
    public Long getLastLevelAchievedTimeStamp() {
        Long timestamp;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // The null case returns 0 straight away without parsing, so null and unparseable values
        // end up equal when sorted.
        if (getLastLevelAchievedDTM() == null) {
            return 0l;
        }
        try {
            Date date = simpleDateFormat.parse(getLastLevelAchievedDTM());
            timestamp = date.getTime();
        } catch (ParseException ex) {
            timestamp = 0l;
        }

        return timestamp;
    }

    public void setLastLevelAchievedDTM(String lastLevelAchievedDTM) {
        LastLevelAchievedDTM = lastLevelAchievedDTM;
    }

    public List<Double> getBadgeLevels() {
        return BadgeLevels;
    }

    public void setBadgeLevels(List<Double> badgeLevels) {
        BadgeLevels = badgeLevels;
    }

    public List<Integer> getBadgeDependencies() {
        return BadgeDependencies;
    }

    public void setBadgeDependencies(List<Integer> badgeDependencies) {
        BadgeDependencies = badgeDependencies;
    }

    public Boolean getImperial() {
        return IsImperial;
    }

    public void setImperial(Boolean imperial) {
        IsImperial = imperial;
    }

    @Override
    public String toString() {
        return "ConfigClientBadgeDto{" +
                "BadgeID=" + BadgeID +
                ", BadgeType=" + BadgeType +
                ", Progress=" + Progress +
                ", PctComplete=" + PctComplete +
                ", LastLevelJourneyID=" + LastLevelJourneyID +
                ", LastLevelSourceJourneyId=" + LastLevelSourceJourneyId +
                ", LastLevelAchievedDTM='" + LastLevelAchievedDTM + '\'' +
                ", BadgeLevels=" + BadgeLevels +
                ", BadgeDependencies=" + BadgeDependencies +
                ", IsImperial=" + IsImperial +
                '}';
    }

    @Override
    public int compareTo(ConfigClientBadgeDto another) {
        // Ascending by timestamp. A badge with no achieved time or an unparseable one counts as 0
        // and so sorts before any badge with a positive time; for example, 0 against 1500 gives a
        // negative result. Each comparison parses both strings again.
        return this.getLastLevelAchievedTimeStamp().compareTo(another.getLastLevelAchievedTimeStamp());
    }
}

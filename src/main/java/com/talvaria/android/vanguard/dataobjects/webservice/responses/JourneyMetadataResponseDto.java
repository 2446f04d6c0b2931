/*
 * Holds summary data for one journey: identifiers, local dates as text, place labels and
 * coordinates, measured and scoring durations and distances, and validity fields. Compared with
 * JourneyDetailsResponseDto, it adds a numeric sourceJourneyId and the two scoring figures but has
 * no event list, sub-scores or journeyUUID. Each accessor reads or writes one field directly, and
 * no value is checked or derived from another.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class JourneyMetadataResponseDto implements Serializable{

    private String journeyId;
    /**
     * A primitive long, so an unset value reads as 0 rather than null, unlike the boxed Integer
     * fields below.
     */
    private long sourceJourneyId;
    private Integer displayStatus;
    /**
     * Start and end dates are plain strings that callers must parse themselves.
     */
    private String localStartDate;
    private String localEndDate;
    private String startPoint;
    private String endPoint;
    /**
     * The coordinates are held by reference and can be null apart from the text endpoints.
     */
    private LatLngDto startCoordinate;
    private LatLngDto endCoordinate;
    /**
     * durationSeconds and distanceMeters sit beside scoringDurationSeconds and
     * scoringDistanceMeters. The class keeps the two pairs separate and does not check how they
     * relate.
     */
    private Integer durationSeconds;
    private Integer distanceMeters;
    private String routePolyline;
    /**
     * A numeric reason code. displayInvalidReason holds a separate text form, and nothing keeps
     * the two in step.
     */
    private Integer invalidReason;
    private Integer scoringDurationSeconds;
    private Integer scoringDistanceMeters;
    private Integer nightTime;
    private Integer idleTime;
    /**
     * A boxed Boolean with three states: true, false, or null when absent. Here the accessors keep
     * the "is" prefix, as getIsSuppressible and setIsSuppressible.
     */
    private Boolean isSuppressible;
    private String displayInvalidReason;

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public long getSourceJourneyId() {
        return sourceJourneyId;
    }

    public void setSourceJourneyId(long sourceJourneyId) {
        this.sourceJourneyId = sourceJourneyId;
    }

    public Integer getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(Integer displayStatus) {
        this.displayStatus = displayStatus;
    }

    public String getLocalStartDate() {
        return localStartDate;
    }

    public void setLocalStartDate(String localStartDate) {
        this.localStartDate = localStartDate;
    }

    public String getLocalEndDate() {
        return localEndDate;
    }

    public void setLocalEndDate(String localEndDate) {
        this.localEndDate = localEndDate;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public LatLngDto getStartCoordinate() {
        return startCoordinate;
    }

    public void setStartCoordinate(LatLngDto startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public LatLngDto getEndCoordinate() {
        return endCoordinate;
    }

    public void setEndCoordinate(LatLngDto endCoordinate) {
        this.endCoordinate = endCoordinate;
    }

    public Integer getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(Integer durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public Integer getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(Integer distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public String getRoutePolyline() {
        return routePolyline;
    }

    public void setRoutePolyline(String routePolyline) {
        this.routePolyline = routePolyline;
    }

    public Integer getInvalidReason() {
        return invalidReason;
    }

    /**
     * The parameter is named invalidReasonCode but is stored unchanged in invalidReason.
     */
    public void setInvalidReason(Integer invalidReasonCode) {
        this.invalidReason = invalidReasonCode;
    }

    public Integer getScoringDurationSeconds() {
        return scoringDurationSeconds;
    }

    public void setScoringDurationSeconds(Integer scoringDurationSeconds) {
        this.scoringDurationSeconds = scoringDurationSeconds;
    }

    public Integer getScoringDistanceMeters() {
        return scoringDistanceMeters;
    }

    public void setScoringDistanceMeters(Integer scoringDistanceMeters) {
        this.scoringDistanceMeters = scoringDistanceMeters;
    }

    public Integer getNightTime() {
        return nightTime;
    }

    public void setNightTime(Integer nightTime) {
        this.nightTime = nightTime;
    }

    public Integer getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(Integer idleTime) {
        this.idleTime = idleTime;
    }

    public Boolean getIsSuppressible() {
        return isSuppressible;
    }

    public void setIsSuppressible(Boolean isSuppressible) {
        this.isSuppressible = isSuppressible;
    }

    public String getDisplayInvalidReason() {
        return displayInvalidReason;
    }

    public void setDisplayInvalidReason(String displayInvalidReason) {
        this.displayInvalidReason = displayInvalidReason;
    }

    /**
     * Coordinates print through LatLngDto.toString, and any null field prints as the word null.
     */
    @Override
    public String toString() {
        return "JourneyMetadataResponseDto{" +
                "journeyId='" + journeyId + '\'' +
                ", sourceJourneyId=" + sourceJourneyId +
                ", displayStatus=" + displayStatus +
                ", localStartDate='" + localStartDate + '\'' +
                ", localEndDate='" + localEndDate + '\'' +
                ", startPoint='" + startPoint + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", startCoordinate=" + startCoordinate +
                ", endCoordinate=" + endCoordinate +
                ", durationSeconds=" + durationSeconds +
                ", distanceMeters=" + distanceMeters +
                ", routePolyline='" + routePolyline + '\'' +
                ", invalidReason=" + invalidReason +
                ", scoringDurationSeconds=" + scoringDurationSeconds +
                ", scoringDistanceMeters=" + scoringDistanceMeters +
                ", nightTime=" + nightTime +
                ", idleTime=" + idleTime +
                ", isSuppressible=" + isSuppressible +
                ", displayInvalidReason='" + displayInvalidReason + '\'' +
                '}';
    }
}

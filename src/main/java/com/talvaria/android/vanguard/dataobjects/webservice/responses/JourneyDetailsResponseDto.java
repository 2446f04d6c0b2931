/*
 * Gathers the full record of one journey: identifiers, local start and end dates as text, place
 * labels and coordinates, duration and distance figures, validity fields, an event list and a
 * sub-score object. The class computes nothing itself. Each getter returns its field as stored and
 * each setter replaces it, so nothing keeps related fields consistent, such as the endpoint labels
 * with the coordinate objects or the polyline.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;
import java.util.List;

public class JourneyDetailsResponseDto implements Serializable {

    private String journeyId;
    /**
     * The numeric fields are boxed, so each can be null when absent instead of defaulting to 0;
     * unboxing such a result into an int throws.
     */
    private Integer displayStatus;
    /**
     * Both dates stay strings; this class does no parsing or time-zone handling.
     */
    private String localStartDate;
    private String localEndDate;
    private String startPoint;
    private String endPoint;
    /**
     * The LatLngDto objects are held by reference and can be null independently of the startPoint
     * and endPoint labels.
     */
    private LatLngDto startCoordinate;
    private LatLngDto endCoordinate;
    private Integer durationSeconds;
    private Integer distanceMeters;
    private String routePolyline;
    /**
     * invalidReason holds the numeric form and displayInvalidReason the text form; they are set
     * separately and nothing ties one to the other.
     */
    private Integer invalidReason;
    private Integer nightTime;
    private Integer idleTime;
    private Boolean isSuppressible;
    private String displayInvalidReason;
    private String journeyUUID;
    /**
     * events and subScores have package visibility, so other classes in this package can read or
     * replace them without going through the accessors.
     */
    List<JourneyDetailsEventResponseDto> events;
    JourneySubScoresDto subScores;

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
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

    public void setInvalidReason(Integer invalidReason) {
        this.invalidReason = invalidReason;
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

    /**
     * The getter and setter drop the "is" prefix of the field name, and the value is a Boolean
     * that may be null.
     */
    public Boolean getSuppressible() {
        return isSuppressible;
    }

    public void setSuppressible(Boolean suppressible) {
        isSuppressible = suppressible;
    }

    public String getDisplayInvalidReason() {
        return displayInvalidReason;
    }

    public void setDisplayInvalidReason(String displayInvalidReason) {
        this.displayInvalidReason = displayInvalidReason;
    }

    public String getJourneyUUID() {
        return journeyUUID;
    }

    public void setJourneyUUID(String journeyUUID) {
        this.journeyUUID = journeyUUID;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller appear in this
     * object and in toString.
     */
    public List<JourneyDetailsEventResponseDto> getEvents() {
        return events;
    }

    public void setEvents(List<JourneyDetailsEventResponseDto> events) {
        this.events = events;
    }

    public JourneySubScoresDto getSubScores() {
        return subScores;
    }

    public void setSubScores(JourneySubScoresDto subScores) {
        this.subScores = subScores;
    }


    /**
     * Nested objects and the event list print through their own toString, so the output grows with
     * the number of events and the length of the polyline.
     */
    @Override
    public String toString() {
        return "JourneyDetailsResponseDto{" +
                "journeyId='" + journeyId + '\'' +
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
                ", nightTime=" + nightTime +
                ", idleTime=" + idleTime +
                ", isSuppressible=" + isSuppressible +
                ", displayInvalidReason='" + displayInvalidReason + '\'' +
                ", journeyUUID='" + journeyUUID + '\'' +
                ", events=" + events +
                ", subScores=" + subScores +
                '}';
    }
}

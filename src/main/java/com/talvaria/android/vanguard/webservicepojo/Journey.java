/*
 * Holds the data for one journey as read from a JSON web service. Gson maps each JSON key named in
 * SerializedName onto a field, and every field carries Expose. Numeric fields are primitives, so
 * they default to zero when a key is absent, while the three lists start out empty. Callers read
 * and replace values through paired getters and setters, which neither check nor copy anything, so
 * lists are shared by reference with whoever holds them.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Journey {

    /**
     * The start point, end point and polyline are kept as the server's raw text; nothing here
     * parses them, so any format the service sends passes through unchanged.
     */
    @SerializedName("EndPoint")
    @Expose
    private String endPoint;
    /**
     * The list starts empty, so when Gson builds the object through the implicit no-argument
     * constructor and the reply has no Events key, callers still get an empty list rather than
     * null.
     */
    @SerializedName("Events")
    @Expose
    private List<Event> events = new ArrayList<Event>();
    @SerializedName("InvalidReason")
    @Expose
    private String invalidReason;
    /**
     * Both local dates stay as text; no parsing happens here, so callers that need time arithmetic
     * or ordering must parse them first.
     */
    @SerializedName("LocalEndDate")
    @Expose
    private String localEndDate;
    @SerializedName("LocalStartDate")
    @Expose
    private String localStartDate;
    /**
     * As a primitive long, a missing PhoneJourneyID reads as 0, which cannot be told apart from a
     * real id of 0.
     */
    @SerializedName("PhoneJourneyID")
    @Expose
    private long phoneJourneyID;
    @SerializedName("Polyline")
    @Expose
    private String polyline;
    @SerializedName("StartPoint")
    @Expose
    private String startPoint;
    /**
     * The status is read as a raw number with no mapping here, and it defaults to 0 when the key
     * is absent.
     */
    @SerializedName("Status")
    @Expose
    private long status;
    @SerializedName("SubScores")
    @Expose
    private List<SubScoreKeyValuePair> subscores = new ArrayList<SubScoreKeyValuePair>();
    /**
     * A missing TotalDistance reads as 0.0 and a missing TotalDuration as 0, the same values as a
     * genuine zero-length journey.
     */
    @SerializedName("TotalDistance")
    @Expose
    private double totalDistance;
    @SerializedName("TotalDuration")
    @Expose
    private long totalDuration;
    /**
     * This number and the invalidReason text come from two separate JSON keys, and nothing in this
     * class keeps them consistent with each other.
     */
    @SerializedName("InvalidReasonEnum")
    @Expose
    private int invalidReasonEnum;
    /**
     * The value is a boxed Boolean, so it stays null when the key is absent, and unboxing it into
     * a plain boolean would then throw a NullPointerException.
     */
    @SerializedName("ADNAPostThreshold")
    @Expose
    private Boolean adnapostthreshold;
    /**
     * Like events and subscores, this list starts empty, so an absent Feedback key still yields an
     * empty list.
     */
    @SerializedName("Feedback")
    @Expose
    private List<String> feedback = new ArrayList<String>();

        /**
         *
         * @return
         * The endPoint
         */
        public String getEndPoint() {
            return endPoint;
        }

        /**
         *
         * @param endPoint
         * The EndPoint
         */
        public void setEndPoint(String endPoint) {
            this.endPoint = endPoint;
        }

        /**
         *
         * @return
         * The events
         */
        public List<Event> getEvents() {
            // Returns the stored list itself, not a copy, so a caller that adds or removes events
            // changes this journey.
            return events;
        }

        /**
         *
         * @param events
         * The Events
         */
        public void setEvents(List<Event> events) {
            // Stores the caller's reference as given, so a null argument replaces the default
            // empty list with null.
            this.events = events;
        }

        /**
         *
         * @return
         * The invalidReason
         */
        public String getInvalidReason() {
            return invalidReason;
        }

        /**
         *
         * @param invalidReason
         * The InvalidReason
         */
        public void setInvalidReason(String invalidReason) {
            this.invalidReason = invalidReason;
        }

        /**
         *
         * @return
         * The localEndDate
         */
        public String getLocalEndDate() {
            return localEndDate;
        }

        /**
         *
         * @param localEndDate
         * The LocalEndDate
         */
        public void setLocalEndDate(String localEndDate) {
            this.localEndDate = localEndDate;
        }

        /**
         *
         * @return
         * The localStartDate
         */
        public String getLocalStartDate() {
            return localStartDate;
        }

        /**
         *
         * @param localStartDate
         * The LocalStartDate
         */
        public void setLocalStartDate(String localStartDate) {
            this.localStartDate = localStartDate;
        }

        /**
         *
         * @return
         * The phoneJourneyID
         */
        public long getPhoneJourneyID() {
            return phoneJourneyID;
        }

        /**
         *
         * @param phoneJourneyID
         * The PhoneJourneyID
         */
        public void setPhoneJourneyID(long phoneJourneyID) {
            this.phoneJourneyID = phoneJourneyID;
        }

        /**
         *
         * @return
         * The polyline
         */
        public String getPolyline() {
            return polyline;
        }

        /**
         *
         * @param polyline
         * The Polyline
         */
        public void setPolyline(String polyline) {
            this.polyline = polyline;
        }

        /**
         *
         * @return
         * The startPoint
         */
        public String getStartPoint() {
            return startPoint;
        }

        /**
         *
         * @param startPoint
         * The StartPoint
         */
        public void setStartPoint(String startPoint) {
            this.startPoint = startPoint;
        }

        /**
         *
         * @return
         * The status
         */
        public long getStatus() {
            return status;
        }

        /**
         *
         * @param status
         * The Status
         */
        public void setStatus(long status) {
            this.status = status;
        }

        /**
         *
         * @return
         * The subscores
         */
        public List<SubScoreKeyValuePair> getSubscores() {
            return subscores;
        }

        /**
         *
         * @param subscores
         * The SubScores
         */
        public void setSubscores(List<SubScoreKeyValuePair> subscores) {
            this.subscores = subscores;
        }

        /**
         *
         * @return
         * The totalDistance
         */
        public double getTotalDistance() {
            return totalDistance;
        }

        /**
         *
         * @param totalDistance
         * The TotalDistance
         */
        public void setTotalDistance(double totalDistance) {
            this.totalDistance = totalDistance;
        }

        /**
         *
         * @return
         * The totalDuration
         */
        public long getTotalDuration() {
            return totalDuration;
        }

        /**
         *
         * @param totalDuration
         * The TotalDuration
         */
        public void setTotalDuration(long totalDuration) {
            this.totalDuration = totalDuration;
        }

        /**
         *
         * @return
         * The invalidReasonEnum
         */
        public int getInvalidReasonEnum() {
            return invalidReasonEnum;
        }

        /**
         *
         * @param invalidReasonEnum
         * The InvalidReasonEnum
         */
        public void setInvalidReasonEnum(int invalidReasonEnum) {
            this.invalidReasonEnum = invalidReasonEnum;
        }

        /**
         *
         * @return
         * The isAdnapostthreshold
         */
        public Boolean getADNAPostThreshold() {
            // May return null when the server omitted the value or a caller passed null to the
            // setter.
            return adnapostthreshold;
        }

        /**
         *
         * @param isAdnapostthreshold
         * The ADNAPostThreshold
         */
        public void setADNAPostThreshold(Boolean isAdnapostthreshold) {
            this.adnapostthreshold = isAdnapostthreshold;
        }/**
         *
         * @return
         * The feedback list
         */
        public List<String> getFeedback() {
            return feedback;
        }

        /**
         *
         * @param feedback
         * The Feedback
         */
        public void setFeedback(List<String> feedback) {
            this.feedback = feedback;
        }
}

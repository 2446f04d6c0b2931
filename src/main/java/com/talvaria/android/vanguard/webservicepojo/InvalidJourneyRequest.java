/*
 * Request body describing one rejected journey: its phone id, an optional reason code, the local
 * start and end dates, the start and end coordinates, distance, duration, and the actual and
 * required values as strings. Each field is written only through its setter.
 */
package com.talvaria.android.vanguard.webservicepojo;

/**
 * Reports a journey that the phone rejected; dates are sent as stored, duration in seconds.
 */
public class InvalidJourneyRequest extends GenericUserRequest {

    /**
     * A primitive long, so the journey id is 0 unless set.
     */
    private long phoneJourneyId;
    /**
     * A boxed Long, so the reason code can stay null, unlike the primitive numeric fields, which
     * default to 0.
     */
    private Long invalidJourneyReasonCode;
    private String localStartDate;
    private String localEndDate;
    /**
     * Unset coordinates read as 0.0, so an unset start or end position looks like the point 0.0,
     * 0.0.
     */
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private double totalDistance;
    private long totalDuration;
    /**
     * Both values are plain strings, so their format is up to whoever sets them.
     */
    private String valueActual;
    private String valueRequired;

    public void setPhoneJourneyId(long phoneJourneyId) {
        this.phoneJourneyId = phoneJourneyId;
    }

    public void setInvalidJourneyReasonCode(Long invalidJourneyReasonCode) {
        this.invalidJourneyReasonCode = invalidJourneyReasonCode;
    }

    public void setLocalStartDate(String localStartDate) {
        this.localStartDate = localStartDate;
    }

    public void setLocalEndDate(String localEndDate) {
        this.localEndDate = localEndDate;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setValueActual(String valueActual) {
        this.valueActual = valueActual;
    }

    public void setValueRequired(String valueRequired) {
        this.valueRequired = valueRequired;
    }
}

package com.talvaria.android.vanguard.webservicepojo;

/**
 * Reports a wrong road speed limit at a position. Speeds (m/s) are sent only when set.
 */
public class ReportIncorrectRSLRequest {

    private double latitude;
    private double longitude;
    private Double correctRSLmps;
    private Double currentRSLmps;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCorrectRSLmps(Double correctRSLmps) {
        this.correctRSLmps = correctRSLmps;
    }

    public void setCurrentRSLmps(Double currentRSLmps) {
        this.currentRSLmps = currentRSLmps;
    }
}

/*
 * Request body for the news feed query, sent along with the user token from GenericUserRequest.
 */
package com.talvaria.android.vanguard.webservicepojo;

/**
 * Fetches up to maxRecords news items between fromDate and toDate (UTC).
 */
public class GetNewsFeedRequest extends GenericUserRequest {

    private String fromDate;
    private String toDate;
    /**
     * Primitive fields take defaults, so an unset maxRecords is 0 and an unset getImperial is
     * false.
     */
    private int maxRecords;
    private boolean getImperial;

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    public void setGetImperial(boolean getImperial) {
        this.getImperial = getImperial;
    }
}

package com.talvaria.android.vanguard.webservicepojo;

/**
 * Fetches badge definitions newer than latestBadgeTimestamp (UTC, or "0" for all) and the progress.
 */
public class GetBadgesRequest extends GenericUserRequest {

    private String latestBadgeTimestamp;

    public void setLatestBadgeTimestamp(String latestBadgeTimestamp) {
        this.latestBadgeTimestamp = latestBadgeTimestamp;
    }
}

package com.talvaria.android.vanguard.webservicepojo;

/**
 * Latest app version from the version host: the store page link, the direct download link and an optional warning.
 */
public class VersionCheckResponse {

    private String link;
    private String directLink;
    private String version;
    private String warning;

    public String getLink() {
        return link;
    }

    public String getDirectLink() {
        return directLink;
    }

    public String getVersion() {
        return version;
    }

    public String getWarning() {
        return warning;
    }
}

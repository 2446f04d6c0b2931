/*
 * Settings query body; of its fields, only the timestamp can be read back.
 */
package com.talvaria.android.vanguard.webservicepojo;

/**
 * Fetches the settings changed since timestamp (UTC).
 */
public class GetSettingsRequest extends GenericUserRequest {

    private String timestamp;
    /**
     * Declared here because GenericUserRequest has no client id; it stays null until set.
     */
    private Integer clientid;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setClientid(Integer clientid) {
        this.clientid = clientid;
    }
}

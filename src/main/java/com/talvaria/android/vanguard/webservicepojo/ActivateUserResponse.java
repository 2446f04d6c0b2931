package com.talvaria.android.vanguard.webservicepojo;

/**
 * Reply to a user activation with the credentials of the new user.
 */
public class ActivateUserResponse extends GenericResponse {

    private String usertoken;
    private String accessGuid;

    public String getUsertoken() {
        return usertoken;
    }

    public String getAccessGuid() {
        return accessGuid;
    }
}

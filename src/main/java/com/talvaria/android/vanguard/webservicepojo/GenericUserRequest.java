package com.talvaria.android.vanguard.webservicepojo;

/**
 * Base of the requests that carry the user token, which is set only when OAuth2 is off.
 */
public class GenericUserRequest {

    private String usertoken;

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }
}

package com.talvaria.android.vanguard.webservicepojo;

/**
 * Registers an anonymous user for this device.
 */
public class UserDetailsAnonymousRequest extends GenericRequest {

    private String pushtoken;

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }
}

/*
 * Request body for full registration, adding the profile, credentials, push token, policy number
 * and custom items to the client and device ids from GenericRequest.
 */
package com.talvaria.android.vanguard.webservicepojo;

import java.util.Map;

/**
 * Registers a full user. dob is a UTC date string; null fields are left out of the JSON.
 */
public class UserDetailsFullRequest extends GenericRequest {

    /**
     * Every field is a reference type, so any field that is never set stays null.
     */
    private String pushtoken;
    /**
     * setCustomItems stores the map reference as given, so later changes by the caller show up in
     * the request.
     */
    private Map<String, String> customItems;
    private String policynumber;
    /**
     * dob is a plain string, so its exact format is up to whoever sets it.
     */
    private String dob;
    private String email;
    private String firstname;
    /**
     * A boxed Boolean, so gender can stay null rather than defaulting to false.
     */
    private Boolean gender;
    private String login;
    private String password;
    private String postcode;
    private String region;
    private String surname;
    private String vrm;
    private String loyaltynumber;

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }

    public void setCustomItems(Map<String, String> customItems) {
        this.customItems = customItems;
    }

    public void setPolicynumber(String policynumber) {
        this.policynumber = policynumber;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setGender(Boolean gender) {
        this.gender = gender;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setVrm(String vrm) {
        this.vrm = vrm;
    }

    public void setLoyaltynumber(String loyaltynumber) {
        this.loyaltynumber = loyaltynumber;
    }
}

/*
 * Request body for a profile update, sent with the user token; each field is written only through
 * its setter.
 */
package com.talvaria.android.vanguard.webservicepojo;

/**
 * Updates the profile of the user. currentPassword is null for an anonymous user upgrade.
 */
public class UpdateUserDetailsFullRequest extends GenericUserRequest {

    /**
     * Every field is a reference type, so any field that is never set stays null instead of taking
     * a default.
     */
    private String currentPassword;
    /**
     * dob is a plain string, so its date format is up to whoever sets it.
     */
    private String dob;
    private String email;
    private String firstname;
    /**
     * A boxed Boolean, so gender can be left null rather than defaulting to false.
     */
    private Boolean gender;
    private String login;
    private String password;
    private String postcode;
    private String region;
    private String surname;
    private String vrm;
    private String loyaltynumber;

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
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

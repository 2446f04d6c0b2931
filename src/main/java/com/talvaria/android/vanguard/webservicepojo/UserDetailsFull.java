/*
 * Profile object with getters but no setters or constructor arguments, so nothing in this class
 * ever assigns its fields, and callers can only read them.
 */
package com.talvaria.android.vanguard.webservicepojo;

/**
 * Profile of the user as the service returns it. dob and registrationDate are UTC strings.
 */
public class UserDetailsFull {

    private String login;
    private String email;
    private String firstname;
    private String surname;
    private String dob;
    /**
     * A boxed Boolean, so an absent gender reads as null, not false.
     */
    private Boolean gender;
    private String postcode;
    private String region;
    private String vrm;
    private String loyaltynumber;
    /**
     * Dates are held as strings exactly as received, and parsing them is left to callers.
     */
    private String registrationDate;
    private String scoreNarrative;

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public String getDob() {
        return dob;
    }

    public Boolean getGender() {
        return gender;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getRegion() {
        return region;
    }

    public String getVrm() {
        return vrm;
    }

    public String getLoyaltynumber() {
        return loyaltynumber;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getScoreNarrative() {
        return scoreNarrative;
    }
}

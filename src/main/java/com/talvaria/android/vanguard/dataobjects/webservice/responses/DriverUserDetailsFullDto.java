/*
 * Holds the profile fields returned for the signed-in user and exposes them through getters only,
 * with no setters or constructor, so whatever builds it fills the private fields directly. Being
 * Serializable, it can be placed in a Bundle or an Intent extra as one object.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * Profile of the user from GET user/me. telematicsid is the user token.
 */
public class DriverUserDetailsFullDto implements Serializable {

    private String region;
    private String postcode;
    private String loginId;
    private String password;
    private String email;
    private String firstname;
    private String surname;
    private String telematicsid;

    public String getRegion() {
        return region;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getPassword() {
        return password;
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

    public String getTelematicsid() {
        return telematicsid;
    }
}

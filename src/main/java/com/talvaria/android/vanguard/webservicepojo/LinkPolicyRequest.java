package com.talvaria.android.vanguard.webservicepojo;

import java.util.Map;

/**
 * Links a policy to the user. dob is yyyy-MM-dd; custom holds extra checks such as securityNumber.
 */
public class LinkPolicyRequest {

    private String policynumber;
    private String surname;
    private String dob;
    private Map<String, String> custom;

    public String getPolicynumber() {
        return policynumber;
    }

    public void setPolicynumber(String policynumber) {
        this.policynumber = policynumber;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setCustom(Map<String, String> custom) {
        this.custom = custom;
    }
}

/*
 * Request body naming a policy number, a named driver id and a date-of-birth string under the
 * lowercase keys fixed by SerializedName. Unlike most requests here, it does not extend
 * GenericUserRequest, so it inherits no fields.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class DelinkPolicyRequest {

    @Expose
    @SerializedName("policynumber")
    private String policyNumber;
    /**
     * A primitive long, so it is 0 rather than null when never set.
     */
    @Expose
    @SerializedName("nameddriverid")
    private long namedDriverID;
    @Expose
    @SerializedName("dob")
    private String dob;

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public long getNamedDriverID() {
        return namedDriverID;
    }

    public void setNamedDriverID(long namedDriverID) {
        this.namedDriverID = namedDriverID;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }
}

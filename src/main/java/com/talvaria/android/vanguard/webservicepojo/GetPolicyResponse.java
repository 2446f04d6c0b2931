/*
 * Response carrying a list of policy details under the JSON key "Policies", on top of the
 * GenericResponse fields; the list starts empty rather than null.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvaria.android.vanguard.dataobjects.PolicyDetailsDataObject;

import java.util.ArrayList;

public class GetPolicyResponse extends GenericResponse {
    @Expose
    @SerializedName("Policies")
    private ArrayList<PolicyDetailsDataObject> Policies = new ArrayList<>();

    public ArrayList<PolicyDetailsDataObject> getPolicies() {
        return Policies;
    }

    public void setPolicies(ArrayList<PolicyDetailsDataObject> Policies) {
        this.Policies = Policies;
    }
}

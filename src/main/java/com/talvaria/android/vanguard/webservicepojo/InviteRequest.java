/*
 * Request body for inviting a friend; setFriendEmail stores the address under the JSON key
 * loginemail.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

@SuppressWarnings("ALL")
public class InviteRequest extends GenericUserRequest {

    @Expose
    private String loginemail;

    public String getFriendEmail() {
        return loginemail;
    }

    public void setFriendEmail(String friendEmail) {
        this.loginemail = friendEmail;
    }
}

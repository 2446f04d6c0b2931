/*
 * Extends GenericUserRequest with a single push token string, included by Gson through its @Expose
 * annotation and read or written via the accessor pair.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class UpdatePushTokenRequest extends GenericUserRequest {
    @Expose
    private String pushtoken;

    public String getPushtoken() {
          return pushtoken;
        }

    public void setPushtoken(String Pushtoken) {
          this.pushtoken = Pushtoken;
        }
}

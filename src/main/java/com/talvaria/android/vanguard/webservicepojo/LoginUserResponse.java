package com.talvaria.android.vanguard.webservicepojo;

import java.util.List;

/**
 * Reply to a legacy login: the credentials plus the profile and the stats of the user.
 */
public class LoginUserResponse extends ActivateUserResponse {

    private String clientName;
    private UserDetailsFull user;
    private List<StatKeyValuePair> stats;

    public String getClientName() {
        return clientName;
    }

    public UserDetailsFull getUser() {
        return user;
    }

    public List<StatKeyValuePair> getStats() {
        return stats;
    }
}

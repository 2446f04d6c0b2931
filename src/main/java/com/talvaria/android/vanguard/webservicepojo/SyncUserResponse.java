/*
 * Reply holding the user profile and the stat pairs, alongside the result code and message
 * inherited from GenericResponse.
 */
package com.talvaria.android.vanguard.webservicepojo;

import java.util.List;

/**
 * Profile and stats of the user.
 */
public class SyncUserResponse extends GenericResponse {

    private UserDetailsFull user;
    private List<StatKeyValuePair> stats;

    public UserDetailsFull getUser() {
        return user;
    }

    public List<StatKeyValuePair> getStats() {
        return stats;
    }
}

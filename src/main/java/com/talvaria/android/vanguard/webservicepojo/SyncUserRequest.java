package com.talvaria.android.vanguard.webservicepojo;

import java.util.List;

/**
 * Fetches the profile and the listed stat types of the user.
 */
public class SyncUserRequest extends GenericUserRequest {

    private List<Integer> stats;

    public void setStats(List<Integer> stats) {
        this.stats = stats;
    }
}

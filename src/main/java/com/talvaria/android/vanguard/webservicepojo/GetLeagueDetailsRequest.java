/*
 * Request body choosing a leaderboard type, a top count and a visibility, added to the
 * GenericUserRequest fields. All three are ints that default to 0, written under the PascalCase
 * keys LeaderboardType, TopCount and Visibility.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GetLeagueDetailsRequest extends GenericUserRequest {

    @Expose
    private int LeaderboardType;
    @Expose
    private int TopCount;
    @Expose
    private int Visibility;



    public int getLeaderboardType() {
        return LeaderboardType;
    }

    public void setLeaderboardType(int leaderboardType) {this.LeaderboardType = leaderboardType;}

    public int getTopCount() {
        return TopCount;
    }

    public void setTopCount(int topCount) { this.TopCount = topCount; }

    public int getVisibility() {
        return Visibility;
    }

    public void setVisibility(int visibility) {this.Visibility = visibility; }


}

/*
 * Response describing a leaderboard, on top of the GenericResponse fields. It holds the board
 * size, the caller's own rank and three rank lists (friends, top and user ranks), plus pending
 * friend requests and a last-updated string. SerializedName maps each field to a PascalCase JSON
 * key.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvaria.android.vanguard.dataobjects.FriendRequestKeyValuePair;
import com.talvaria.android.vanguard.dataobjects.LeagueUserObject;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class GetLeagueDetailsResponse extends GenericResponse {

    @Expose
    @SerializedName("LeaderboardSize")
    private int leaderboardSize;
    /**
     * A single object rather than a list, and null when the key is absent.
     */
    @Expose
    @SerializedName("UserRank")
    private LeagueUserObject userRank;
    /**
     * The JSON key is the singular FriendRank, although the accessors are named getFriendRanks and
     * setFriendRanks.
     */
    @Expose
    @SerializedName("FriendRank")
    private ArrayList<LeagueUserObject> friendRank = new ArrayList<>();
    @Expose
    @SerializedName("TopRanks")
    private ArrayList<LeagueUserObject> topRanks = new ArrayList<>();
    @Expose
    @SerializedName("UserRanks")
    private ArrayList<LeagueUserObject> userRanks = new ArrayList<>();
    /**
     * Unlike the rank lists, this field has no initializer and is package-private, so
     * getFriendRequests returns null until a value is set.
     */
    @Expose
    @SerializedName("FriendRequests")
    ArrayList<FriendRequestKeyValuePair> friendRequests;


    /**
     * Kept as a raw string with no parsing here.
     */
    @Expose
    @SerializedName("LastUpdated")
    private String lastUpdated ;



    public int getLeaderboardSize() {
        return leaderboardSize;
    }

    public void setLeaderboardSize(int leaderboardSize) {
        this.leaderboardSize = leaderboardSize;
    }

    public LeagueUserObject getUserRank() {return this.userRank;}

    public void setUserRank(LeagueUserObject userRank){    this.userRank = userRank;}

    public ArrayList<LeagueUserObject> getFriendRanks() {
        return friendRank;
    }

    public void setFriendRanks(ArrayList<LeagueUserObject> friendRanks) {
        this.friendRank = friendRanks;
    }

    public ArrayList<LeagueUserObject> getTopRanks() {
        return topRanks;
    }

    public void setTopRanks(ArrayList<LeagueUserObject> topRanks) {this.topRanks = topRanks;}

    public ArrayList<LeagueUserObject> getUserRanks(){return userRanks;}

    public void setUserRanks(ArrayList<LeagueUserObject> userRanks) {this.userRanks = userRanks;}

    public ArrayList<FriendRequestKeyValuePair> getFriendRequests(){return friendRequests;}

    public void setFriendRequests(ArrayList<FriendRequestKeyValuePair> friendRequests) {this.friendRequests = friendRequests;}

    public String getLastUpdated() { return lastUpdated; }

    public void setLastUpdated(String lastUpdated) {this.lastUpdated = lastUpdated;}

}

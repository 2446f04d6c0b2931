/*
 * Holds one league entry as read from JSON by Gson. Each @SerializedName gives the exact,
 * case-sensitive JSON key, including spellings such as TopPecentage, and @Expose marks the field
 * for Gson setups that handle only exposed fields. The class has only the implicit no-argument
 * constructor, so field initializers run. When the JSON lacks a key, isSubSection keeps false,
 * totalUsers keeps 0 and ServerLastUpdated keeps 0.
 */
package com.talvaria.android.vanguard.dataobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeagueUserObject {

    @SerializedName("isSubSection")
    @Expose
    private boolean isSubSection = false;

    @SerializedName("totalUsers")
    @Expose
    private int totalUsers = 0;

    @SerializedName("ServerLastUpdated")
    @Expose
    private long ServerLastUpdated = 0;

    @SerializedName("FriendshipId")
    @Expose
    private int FriendshipId;

    @SerializedName("IsUser")
    @Expose
    private boolean IsUser;

    @SerializedName("Name")
    @Expose
    private String Name;

    @SerializedName("Rank")
    @Expose
    private int Rank;

    @SerializedName("Region")
    @Expose
    private String Region;

    @SerializedName("TopPecentage")
    @Expose
    private int TopPecentage;

    /**
     * This is a boxed Double, so it stays null when the key is missing, and unboxing the result of
     * getValue() into a double then throws NullPointerException.
     */
    @SerializedName("Value")
    @Expose
    private Double Value;

    public int getFriendshipId() {
        return FriendshipId;
    }

    public void setFriendshipId(int FriendshipId) {
        this.FriendshipId = FriendshipId;
    }

    public boolean getIsUser() {
        return IsUser;
    }

    public void setIsUser(boolean IsUser) {
        this.IsUser = IsUser;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getRank() {
        return Rank;
    }

    public void setRank(int Rank) {
        this.Rank = Rank;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String Region) {
        this.Region = Region;
    }

    public int getTopPecentage() {
        return TopPecentage;
    }

    public void setTopPecentage(int TopPecentage) {
        this.TopPecentage = TopPecentage;
    }

    public Double getValue() {
        return Value;
    }

    public void setValue(Double Value) {
        this.Value = Value;
    }


    /**
     * The getter spells Subsection with a lowercase s and the setter with an uppercase S, so
     * callers must use each name exactly as written.
     */
    public boolean getIsSubsection() {
        return isSubSection;
    }

    public void setIsSubSection(boolean isSubSection) {
        this.isSubSection = isSubSection;
    }

    /**
     * The accessor names differ from the field: getTotalCount and setTotalCount read and write
     * totalUsers, which Gson fills from the totalUsers key.
     */
    public int getTotalCount() {
        return totalUsers;
    }

    public void setTotalCount(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public long getServerLastUpdated() {
        return ServerLastUpdated;
    }

    public void setServerLastUpdated(long ServerLastUpdated) {
        this.ServerLastUpdated = ServerLastUpdated;
    }


}

/*
 * Describes one ranked entry and sorts entries by rank number, highest first. The no-argument
 * constructor leaves every field unset. The value constructors fill the fields from a rank, an
 * alias and an isUser flag, plus generated placeholders: a random UUID string, a random user id
 * and fixed region and percentage values. After construction, the getters and setters read and
 * write the fields directly.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class DriverRank implements Serializable, Comparable<DriverRank> {
    private String telematicsId;
    private Long userId;
    private String leaderboardAlias;
    private String region;
    private Long Rank;
    private Float topPercentage;
    private Float Value;
    private String Name;
    private boolean isUser;
    private String friendshipId;

    public DriverRank() {
    }

    /**
     * Delegates to the three-argument form with isUser false.
     */
    public DriverRank(long rank, String alias) {
        this(rank, alias, false);
    }

    /**
     * Value is copied from topPercentage, so both start at 10. userId can be any long, negative
     * values included, since nextLong is unbounded.
     */
    public DriverRank(long rank, String alias, boolean isUser) {
        this();
        telematicsId = UUID.randomUUID().toString();
        userId = ThreadLocalRandom.current().nextLong();
        leaderboardAlias = alias;
        // A literal placeholder, not derived from any argument.
        region = "Test";
        Rank = rank;
        topPercentage = 10f;
        Value = topPercentage;
        Name = alias;
        this.isUser = isUser;
        this.friendshipId = friendshipId;
    }

    public String getTelematicsId() {
        return telematicsId;
    }

    public void setTelematicsId(String telematicsId) {
        this.telematicsId = telematicsId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getLeaderboardAlias() {
        return leaderboardAlias;
    }

    public void setLeaderboardAlias(String leaderboardAlias) {
        this.leaderboardAlias = leaderboardAlias;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getRank() {
        return Rank;
    }

    public void setRank(Long rank) {
        Rank = rank;
    }

    public Float getTopPercentage() {
        return topPercentage;
    }

    public void setTopPercentage(Float topPercentage) {
        this.topPercentage = topPercentage;
    }

    public Float getValue() {
        return Value;
    }

    public void setValue(Float value) {
        Value = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * The getter name doubles the "is" prefix because the field itself is named isUser.
     */
    public boolean isIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public String getFriendshipId() {
        return friendshipId;
    }

    public void setFriendshipId(String friendshipId) {
        this.friendshipId = friendshipId;
    }


    @Override
    public String toString() {
        return "DriverRank{" +
                "telematicsId='" + telematicsId + '\'' +
                ", userId=" + userId +
                ", leaderboardAlias='" + leaderboardAlias + '\'' +
                ", region='" + region + '\'' +
                ", Rank=" + Rank +
                ", topPercentage=" + topPercentage +
                ", Value=" + Value +
                ", Name='" + Name + '\'' +
                ", isUser=" + isUser +
                ", friendshipId='" + friendshipId + '\'' +
                '}';
    }


    @Override
    public int compareTo(DriverRank another) {
        // The operands are swapped, so the order is descending. With ranks 3 and 7, 7.compareTo(3)
        // is positive, which places 7 before 3. If either entry's Rank is null, as after the
        // no-argument constructor, the comparison throws NullPointerException.
        return another.getRank().compareTo(getRank());
    }
}

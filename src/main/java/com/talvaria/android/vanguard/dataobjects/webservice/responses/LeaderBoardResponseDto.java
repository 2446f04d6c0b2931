/*
 * Carries a leaderboard reply on top of the inherited GenericResponseDto fields. It holds a
 * TopRanks list, a UserRanks list, a single UserRank entry and the board size, each exposed
 * through direct accessors.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;
import java.util.List;

public class LeaderBoardResponseDto extends GenericResponseDto implements Serializable {

    /**
     * Both lists hold DriverRank items. Sorting them with Collections.sort uses
     * DriverRank.compareTo, which puts the highest rank number first.
     */
    private List<DriverRank> TopRanks;
    private List<DriverRank> UserRanks;
    private DriverRank UserRank;
    /**
     * A primitive int, so an absent size reads as 0.
     */
    private int LeaderboardSize;

    /**
     * Returns the stored list itself, not a copy, so caller changes affect this object.
     */
    public List<DriverRank> getTopRanks() {
        return TopRanks;
    }

    public void setTopRanks(List<DriverRank> topRanks) {
        TopRanks = topRanks;
    }

    public List<DriverRank> getUserRanks() {
        return UserRanks;
    }

    public void setUserRanks(List<DriverRank> userRanks) {
        UserRanks = userRanks;
    }

    public DriverRank getUserRank() {
        return UserRank;
    }

    public void setUserRank(DriverRank userRank) {
        UserRank = userRank;
    }

    public int getLeaderboardSize() {
        return LeaderboardSize;
    }

    public void setLeaderboardSize(int leaderboardSize) {
        LeaderboardSize = leaderboardSize;
    }

    @Override
    public String toString() {
        return "LeaderBoardResponseDto{" +
                "TopRanks=" + TopRanks +
                ", UserRanks=" + UserRanks +
                ", UserRank=" + UserRank +
                ", LeaderboardSize=" + LeaderboardSize +
                '}';
    }
}

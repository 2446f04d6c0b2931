/*
 * Carries the latest score reply on top of the fields inherited from GenericResponseDto. It holds
 * two type labels, a displayed score, a creation date kept as text and a nested detail object. All
 * accessors read and write their fields directly.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class DriverUserLatestScoreResponseDto extends GenericResponseDto implements Serializable {

    private String scoreType;
    private String subScoreType;
    /**
     * A boxed Float, so it is null when absent.
     */
    private Float uiDriverScore;
    private String createDate;
    private LatestDriverUserTD02SubScore scoreDetails;

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public Float getUiDriverScore() {
        return uiDriverScore;
    }

    public void setUiDriverScore(Float uiDriverScore) {
        this.uiDriverScore = uiDriverScore;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public LatestDriverUserTD02SubScore getScoreDetails() {
        return scoreDetails;
    }

    public void setScoreDetails(LatestDriverUserTD02SubScore scoreDetails) {
        this.scoreDetails = scoreDetails;
    }

    public String getSubScoreType() {
        return subScoreType;
    }

    public void setSubScoreType(String subScoreType) {
        this.subScoreType = subScoreType;
    }

    /**
     * Prints only the fields declared here, because super.toString() is not called; inherited
     * values are left out.
     */
    @Override
    public String toString() {
        return "DriverUserLatestScoreResponseDto{" +
                "scoreType='" + scoreType + '\'' +
                ", subScoreType='" + subScoreType + '\'' +
                ", uiDriverScore=" + uiDriverScore +
                ", createDate='" + createDate + '\'' +
                ", scoreDetails=" + scoreDetails +
                '}';
    }
}

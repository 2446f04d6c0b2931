/*
 * Response holding badge definitions, per-badge progress and a timestamp for the definitions, on
 * top of the GenericResponse fields. The outer fields use their own lowerCamel names as JSON keys,
 * while the two nested classes map PascalCase keys through SerializedName. Callers read
 * definitions and progress separately and can match them by badge id.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class GetBadgesResponse extends GenericResponse {

    /**
     * Both lists start empty, so an object built without data returns empty lists rather than
     * null; the setters can still replace them with null.
     */
    @Expose
    private List<BadgeDefinition> badgeDefinitions = new ArrayList<>();
    @Expose
    private List<BadgeProgress> badgeProgress = new ArrayList<>();

    /**
     * Kept as a raw string; no parsing or format check is done here.
     */
    @Expose
    private String badgeDefinitionsTimestamp;

    public List<BadgeDefinition> getBadgeDefinitions() {
        return badgeDefinitions;
    }

    public void setBadgeDefinitions(List<BadgeDefinition> badgeDefinitions) {
        this.badgeDefinitions = badgeDefinitions;
    }

    public List<BadgeProgress> getBadgeProgress() {
        return badgeProgress;
    }

    public void setBadgeProgress(List<BadgeProgress> badgeProgress) {
        this.badgeProgress = badgeProgress;
    }

    public String getBadgeDefinitionsTimestamp()
    {
        return badgeDefinitionsTimestamp;
    }

    public void setBadgeDefinitionsTimestamp(String badgeDefinitionsTimestamp) {this.badgeDefinitionsTimestamp = badgeDefinitionsTimestamp; }

    /**
     * Non-static inner class whose fields are all boxed, so any key missing from the JSON leaves
     * null rather than 0, and callers must null-check before unboxing.
     */
    public class BadgeProgress {

        @SerializedName("Progress")
        @Expose
        private Double progress;
        @SerializedName("BadgeID")
        @Expose
        private Integer badgeID;
        /**
         * Boxed Long, so a badge with no recorded level has null here rather than 0.
         */
        @SerializedName("LastLevelJourneyID")
        @Expose
        private Long lastLevelJourneyID;
        @SerializedName("LastLevelAchievedDTM")
        @Expose
        private String lastLevelAchievedDTM;

        public Integer getBadgeID() {
            return badgeID;
        }

        public void setBadgeID(Integer badgeID) {
            this.badgeID = badgeID;
        }

        public Long getLastLevelJourneyID() {
             return lastLevelJourneyID;
        }

        public void setLastLevelJourneyID(Long lastLevelJourneyID) {
            this.lastLevelJourneyID = lastLevelJourneyID;
        }

        public String getLastLevelAchievedDTM() {
             return lastLevelAchievedDTM;
        }

        public void setLastLevelAchievedDTM(String lastLevelAchievedDTM) {
            this.lastLevelAchievedDTM = lastLevelAchievedDTM;
        }

        public Double getProgress() {
            return progress;
        }

        public void setProgress(Double progress) {
            this.progress = progress;
        }

    }

    /**
     * Non-static inner class; the two lists start empty while the scalar fields are boxed and stay
     * null when absent.
     */
    public class BadgeDefinition {

        @SerializedName("BadgeID")
        @Expose
        private Integer badgeID;
        @SerializedName("BadgeType")
        @Expose
        private Integer badgeType;
        /**
         * List of Double values in the order received; nothing here sorts or validates them.
         */
        @SerializedName("BadgeLevels")
        @Expose
        private List<Double> badgeLevels = new ArrayList<>();
        /**
         * Boxed Boolean with three states: true, false, or null when the key is absent.
         */
        @SerializedName("IsImperial")
        @Expose
        private Boolean isImperial;
        @SerializedName("BadgeDependencies")
        @Expose
        private List<Integer> badgeDependencies = new ArrayList<>();

        public List<Integer> getBadgeDependencies() {
            return badgeDependencies;
        }

        public void setBadgeDependencies(List<Integer> badgeDependencies) {
            this.badgeDependencies = badgeDependencies;
        }

        public Integer getBadgeID() {
            return badgeID;
        }

        public void setBadgeID(Integer badgeID) {
            this.badgeID = badgeID;
        }

        public Integer getBadgeType() {
            return badgeType;
        }

        public void setBadgeType(Integer badgeType) {
            this.badgeType = badgeType;
        }

        public List<Double> getBadgeLevels() {
            return badgeLevels;
        }

        public void setBadgeLevels(List<Double> badgeLevels) {
            this.badgeLevels = badgeLevels;
        }


        public Boolean getIsImperial() {
            return isImperial;
        }

        public void setIsImperial(Boolean isImperial) {
            this.isImperial = isImperial;
        }

    }
}

/*
 * Holds seven per-journey sub-score values as boxed Floats, each with a plain getter and setter,
 * plus a combined toString. The fields are public, so code can also read or write them directly
 * and the setters are not the only way values change.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class JourneySubScoresDto implements Serializable {

    /**
     * Each value can be null; a caller that unboxes one to float without a check throws
     * NullPointerException.
     */
    public Float uiPctAdjHardBraking;
    public Float uiPctNightTimeDriving;
    public Float uiPctEveningDriving;
    public Float uiPctWeekendMorningDriving;
    public Float uiPctAdjHighwaySpeeding;
    public Float uiPctAdjTurnFrequency;
    public Float uiPctAdjLocalSpeeding;

    public Float getUiPctAdjHardBraking() {
        return uiPctAdjHardBraking;
    }

    public void setUiPctAdjHardBraking(Float uiPctAdjHardBraking) {
        this.uiPctAdjHardBraking = uiPctAdjHardBraking;
    }

    public Float getUiPctNightTimeDriving() {
        return uiPctNightTimeDriving;
    }

    public void setUiPctNightTimeDriving(Float uiPctNightTimeDriving) {
        this.uiPctNightTimeDriving = uiPctNightTimeDriving;
    }

    public Float getUiPctEveningDriving() {
        return uiPctEveningDriving;
    }

    public void setUiPctEveningDriving(Float uiPctEveningDriving) {
        this.uiPctEveningDriving = uiPctEveningDriving;
    }

    public Float getUiPctWeekendMorningDriving() {
        return uiPctWeekendMorningDriving;
    }

    public void setUiPctWeekendMorningDriving(Float uiPctWeekendMorningDriving) {
        this.uiPctWeekendMorningDriving = uiPctWeekendMorningDriving;
    }

    public Float getUiPctAdjHighwaySpeeding() {
        return uiPctAdjHighwaySpeeding;
    }

    public void setUiPctAdjHighwaySpeeding(Float uiPctAdjHighwaySpeeding) {
        this.uiPctAdjHighwaySpeeding = uiPctAdjHighwaySpeeding;
    }

    public Float getUiPctAdjTurnFrequency() {
        return uiPctAdjTurnFrequency;
    }

    public void setUiPctAdjTurnFrequency(Float uiPctAdjTurnFrequency) {
        this.uiPctAdjTurnFrequency = uiPctAdjTurnFrequency;
    }

    public Float getUiPctAdjLocalSpeeding() {
        return uiPctAdjLocalSpeeding;
    }

    public void setUiPctAdjLocalSpeeding(Float uiPctAdjLocalSpeeding) {
        this.uiPctAdjLocalSpeeding = uiPctAdjLocalSpeeding;
    }

    /**
     * Prints every field in declaration order, with null shown as the word null.
     */
    @Override
    public String toString() {
        return "JourneySubScoresDto{" +
                "uiPctAdjHardBraking=" + uiPctAdjHardBraking +
                ", uiPctNightTimeDriving=" + uiPctNightTimeDriving +
                ", uiPctEveningDriving=" + uiPctEveningDriving +
                ", uiPctWeekendMorningDriving=" + uiPctWeekendMorningDriving +
                ", uiPctAdjHighwaySpeeding=" + uiPctAdjHighwaySpeeding +
                ", uiPctAdjTurnFrequency=" + uiPctAdjTurnFrequency +
                ", uiPctAdjLocalSpeeding=" + uiPctAdjLocalSpeeding +
                '}';
    }
}

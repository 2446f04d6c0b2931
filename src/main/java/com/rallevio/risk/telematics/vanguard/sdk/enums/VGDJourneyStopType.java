/*
 * Maps how a journey was stopped to a fixed integer code; each code here equals the constant's
 * ordinal plus one.
 */
package com.rallevio.risk.telematics.vanguard.sdk.enums;

public enum VGDJourneyStopType {
    MANUAL(1),
    AUTO(2),
    KILLED(3),
    INCIDENT_WITHOUT_POWERLOSS(4),
    EXTERNAL(5),
    HEAD_UNIT(6),
    INCIDENT_WITH_POWERLOSS(7);

    private final int value;

    private VGDJourneyStopType(int value) {
        this.value = value;
    }

    public int getValue() {return value;}
}

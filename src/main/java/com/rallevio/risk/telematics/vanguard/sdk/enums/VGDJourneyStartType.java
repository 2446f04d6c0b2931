/*
 * Maps how a journey was started to a fixed integer code returned by getValue.
 */
package com.rallevio.risk.telematics.vanguard.sdk.enums;

public enum VGDJourneyStartType {
    MANUAL(1),
    AUTO(2),
    EXTERNAL(3);

    private final int value;

    private VGDJourneyStartType(int value) {
        this.value = value;
    }

    public int getValue() {return value;}
}

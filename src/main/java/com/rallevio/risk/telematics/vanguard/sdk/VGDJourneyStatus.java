package com.rallevio.risk.telematics.vanguard.sdk;

/**
 * Journey statuses as stored in the journey table (TableHelperJourneys.JOURNEY_STATUS_*).
 */
public enum VGDJourneyStatus {
    INVALIDATED(-1),
    IN_PROGRESS(1),
    INCOMPLETE(2),
    COMPLETE(3),
    SENDING(4),
    SENT_FOR_SCORING(5),
    RETRIEVED(6),
    RETRIEVED_NOT_SCORED(7);

    private final int value;

    private VGDJourneyStatus(int value) {
        this.value = value;
    }

    public int getValue() {return value;}
}

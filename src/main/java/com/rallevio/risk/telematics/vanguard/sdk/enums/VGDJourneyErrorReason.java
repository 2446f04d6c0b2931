/*
 * Gives each reason a journey can fail a fixed integer code through getValue. The codes are not
 * ordinals and do not run in sequence: FerryDetected has ordinal 12 but value 14, and the last
 * three jump to 100, 101 and 999.
 */
package com.rallevio.risk.telematics.vanguard.sdk.enums;

public enum VGDJourneyErrorReason {
    GeneralError(1),
    TrainDetected(2),
    DurationTooShort(3),
    DistanceTooShort(4),
    SpoofingDetected(5),
    DNAMismatch(6),
    TimezoneMismatch(7),
    GPSInaccurate(8),
    NOGPS(9),
    SpoofingAppDetected(10),
    NoFastEnoughPulses(11),
    NotEnoughPulses(12),
    FerryDetected(14),
    ConcurrentJourney(15),
    AirplaneDetected(16),
    TooFarFromRoad(17),
    PulseProcessingOnly(18),
    PreDNARoleUnknown(19),
    HasLowBattery(20),
    NoRecordingSettings(21),
    InternalTripProcessingFail(22),
    BackgroundAppRefreshDisabled(23),
    PolicyStatus(100),
    VehicleStatus(101),
    NoInternetSettings(999);

    private final int value;

    VGDJourneyErrorReason(int id){
        this.value = id;
    }

    public int getValue() {return value;}
}

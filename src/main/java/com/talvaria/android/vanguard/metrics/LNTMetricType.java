/*
 * Gives each metric record type a numeric code and a text label, and finds a type again from
 * either one. getMapCode joins code and label into a single key. Each lookup scans values() in
 * declaration order, returns the first match, and returns null when nothing matches. All codes and
 * labels are currently distinct, so each lookup finds at most one constant.
 */
package com.talvaria.android.vanguard.metrics;

public enum LNTMetricType {

    //LogNTrip record types
    HEADER(0, "meta"),
    START(1,"start"),
    PULSE(2,"pulse"),
    STOP(3,"stop"),

    //LNTMetrics
    DEVICE_STATE(10,"deviceState"),
    BATTERY_STATE(11,"batteryState"),
    SCREEN_STATE(12,"screenState"),
    AUDIO_ROUTE(13, "audioRoute"),
    CALL_STATE(14,"callState"),
    APPLICATION_STATE(15, "applicationState"),
    NETWORK_STATE(16,"networkState"),
    CURRENT_APP(17,"currentApp"),

    //12V object metrics
    TWELVE_V(100,"twelveV"),
    WATCH(101, "watch"),

    //Vehicle object metrics
    CAR(200, "vehicleState"),
    ENGINE_STATE(201, "engineState"),


    //GF triggered calibration events and logging levels
    GFORCE_EVENT(300, "GForceEvent"),
    GFORCE_GEPRL(301, "GEPRL"),
    GFORCE_GEPRH(302, "GEPRH"),
    GFORCE_GEPOL(303, "GEPOL"),
    GFORCE_GEPOH(304, "GEPOH"),
    GFORCE_GERTE_CONSTANT_SPEED(305, "CalibrationEventTriggeredByConstantSpeed"),
    GFORCE_GERTE_ACCEL_DECEL(306, "CalibrationEventTriggeredByAccelerationOrDeceleration"),


    //CVehicleSnapshot types

    CVEHICLE_SPEED(205,"speed"),
    CVEHICLE_HEADLAMP(4001, "headlamp"),
    CVEHICLE_IGN_OFF_TIME(4002,"ignitionOffTime"),
    CVEHICLE_AC_TEMP(4003, "acTemp.target.current"),
    CVEHICLE_RPM(202,"rpm"),
    CVEHICLE_ODOMETER(203, "odometer"),
    CVEHICLE_PARKING_BRAKE(4004, "parkingBrakeOn"),
    CVEHICLE_ENV(4005, "env.tempAvail.temp.pressureAvail.pressure"),
    CVEHICLE_FUEL(4006, "fuel.remainPctAvail.remainPct.rangeAvail.range.lowLevelWarnAvail.lowLevelWarn"),
    CVEHICLE_GEAR(4007, "gear"),
    CVEHICLE_TURN_IND(4008, "turnIndicator"),
    CVEHICLE_STEERING_ANG(4009, "steeringAngle"),
    CVEHICLE_DRIVING_STATUS(4010,"drivingStatus"),
    CVEHICLE_GYRO(4011, "gyro.XRotSpeedAvail.XRotSpeed.YRotSpeedAvail.YRotSpeed.ZRotSpeedAvail.ZRotSpeed"),
    CVEHICLE_COMPASS(4012,"compassBearing"),
    /**
     * A dotted label is one string and is never split here. getMapCode gives
     * "204_gps.time.latitude..." with the whole label after the underscore.
     */
    CVEHICLE_GPS(204,"gps.time.latitude.longitude.HAccuracyAvail.HAccuracy.altitudeAvail.altitude.speedAvail.speed.bearingAvail.bearing"),
    CVEHICLE_ACCEL(4013, "accel.XAvail.X.YAvail.Y.ZAvail.Z"),
    CVEHICLE_DOOR(4014, "door.hoodIsOpen.trunkIsOpen.frontLeftsOpen.frontRightIsOpen.rearLeftIsOpen.rearRightIsOpen"),
    CVEHICLE_IGNITION(4015, "ignitionOn"),
    CVEHICLE_ECO_SCORE(4016, "ecoScore"),
    CVEHICLE_DST_TO_E_EV(4017, "distanceToEmptyEV.value.scale"),
    CVEHICLE_DST_TO_E_GAS(4018, "distanceToEmptyGASEV.value.scale"),
    CVEHICLE_BAT_AVG_CONS(4019,"battertyAvgConsumption"),
    CVEHICLE_FUEL_AVG_CONS(4020,"fuelAvgConsumption.value.scale"),
    CVEHICLE_EV_DRV_RATIO(4021, "evDrivingRatio"),
    CVEHICLE_EV_POWER(4022, "evPower"),
    CVEHICLE_FUEL_INST_CONS(4023, "fuelConsumptionInstant"),
    CVEHICLE_EF_FRONT(4024, "wheelEnergyFlowFront.level.dir"),
    CVEHICLE_EF_REAR(4025, "wheelEnergyFlowRear.level.dir"),
    CVEHICLE_ENGINE_FLOW(4026, "engineEnergyFlow"),
    CVEHICLE_FRONT_W_DRIVE(4027, "frontWheelDrive"),
    CVEHICLE_NIGHT_MODE(4028, "nightModeOn");

    /**
     * Both fields are set only by the constructor and never change afterwards.
     */
    private int code;
    private String label;

    LNTMetricType(int code, String label){
        this.code = code;
        this.label = label;
    }

    public int getCode(){
        return code;
    }

    public String getName(){
        return label;
    }

    /**
     * For example, PULSE gives "2_pulse" and CVEHICLE_NIGHT_MODE gives "4028_nightModeOn".
     */
    public String getMapCode(){
        return (String.valueOf(code) + "_" + label);
    }


    /**
     * Takes any int, not only byte-sized values. For example, 4028 returns CVEHICLE_NIGHT_MODE,
     * and 5 matches no code and returns null.
     */
    public static LNTMetricType typeFromByte(int typeCode) {
        for (LNTMetricType type: LNTMetricType.values()) {
            if (type.getCode() == typeCode) {
                return type;
            }
        }
        return null;
    }

    /**
     * The match is case-sensitive: "pulse" finds PULSE but "Pulse" does not. A null name matches
     * nothing and returns null.
     */
    public static LNTMetricType typeFromName(String typeName) {
        for (LNTMetricType type: LNTMetricType.values()) {
            if (type.getName().equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Compares decimal text, so "17" finds CURRENT_APP but "017" and " 17" do not. typeCode must
     * not be null, because equalsIgnoreCase is called on it.
     */
    public static LNTMetricType typeFromStringCode(String typeCode) {
        for (LNTMetricType type: LNTMetricType.values()) {
            if (typeCode.equalsIgnoreCase(String.valueOf(type.getCode()))) {
                return type;
            }
        }
        return null;
    }
}

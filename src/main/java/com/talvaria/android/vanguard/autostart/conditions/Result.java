/*
 * Lists the outcomes a condition check can report, each with a readable message, and provides
 * evaluate to map a boolean check to OK or a chosen error.
 */
package com.talvaria.android.vanguard.autostart.conditions;

/**
 * Used to keep track of possible results
 */
public enum Result {
    // Either a "no error" result or the default state
    OK("OK"),
    /**
     * Returned by AutoStartConditions when it has no conditions to check, so it means nothing was
     * evaluated rather than success.
     */
    NULL("A null result"),

    //potential error results
    ERROR_AIRPLANE_MODE_ON("Airplane mode is on"),
    ERROR_BATTERY_LEVEL_LOW("Battery level is low"),
    ERROR_BLUETOOTH_SWITCHED_OFF("Bluetooth is switched off"),
    ERROR_BLUETOOTH_NOT_CONNECTED("No bluetooth device is selected or the selected devices is not connected"),
    ERROR_MOCK_LOCATIONS_ENABLED("Mock locations enabled without a debug key."),
    ERROR_GPS_DISABLED("GPS is disabled."),
    ERROR_SETTING_DISABLED("Auto-Start setting is disabled"),
    ERROR_INVALID_USER_ID("User is not logged in or has an invalid id."),
    ERROR_WIFI_CONNECTED("Wifi is connected and don't connect to wifi setting is on."),
    ERROR_OUTSIDE_HOURS("Restrictive hours are currently enabled and current time is outside those hours."),
    ERROR_SNOOZE_ACTIVE("Autostart is currently snoozing"),
    ERROR_RECORDING_DISABLED("Recording is disabled by settings"),
    ERROR_ALREADY_RECORDING("We are already recording a trip"),
    ERROR_AUTOSTART_DISABLE("AutoStart feature is disabled"),
    ERROR_PERMISSIONS_MISSING("Some permissions are not granted");

    private String message;
    Result(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Maps true to OK and false to the given error. For example, evaluate(false,
     * ERROR_GPS_DISABLED) gives ERROR_GPS_DISABLED, and a null error argument yields null on
     * false.
     */
    public static Result evaluate(boolean expression, Result errorResult) {
        if (expression) {
            return OK;
        } else {
            return errorResult;
        }
    }
}

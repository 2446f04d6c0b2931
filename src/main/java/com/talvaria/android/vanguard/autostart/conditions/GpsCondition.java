/*
 * Passes with OK when GPS was reported enabled at construction, and otherwise yields
 * ERROR_GPS_DISABLED.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class GpsCondition implements ICondition {
    private boolean gpsEnabled;

    public GpsCondition(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    @Override
    public Result getResult() {
        return Result.evaluate(this.gpsEnabled, Result.ERROR_GPS_DISABLED);
    }
}

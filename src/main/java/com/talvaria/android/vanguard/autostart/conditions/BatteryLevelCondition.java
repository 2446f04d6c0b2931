/*
 * Passes with OK when the flag given at construction is true, and otherwise yields
 * ERROR_BATTERY_LEVEL_LOW. The builder passes the negated low-battery check.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class BatteryLevelCondition implements ICondition {
    private boolean batteryOk;

    public BatteryLevelCondition(boolean batteryOk) {
        this.batteryOk = batteryOk;
    }

    @Override
    public Result getResult() {
        return Result.evaluate(this.batteryOk, Result.ERROR_BATTERY_LEVEL_LOW);
    }
}

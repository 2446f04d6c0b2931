/*
 * Passes with OK only when the airplane-mode flag given at construction is false, and otherwise
 * yields ERROR_AIRPLANE_MODE_ON.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class AirplaneModeCondition implements ICondition {
    private boolean airplaneModeOn;

    public AirplaneModeCondition(boolean airplaneModeOn) {
        this.airplaneModeOn = airplaneModeOn;
    }

    @Override
    public Result getResult() {
        return Result.evaluate(!this.airplaneModeOn, Result.ERROR_AIRPLANE_MODE_ON);
    }
}

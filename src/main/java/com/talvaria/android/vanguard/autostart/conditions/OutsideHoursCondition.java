package com.talvaria.android.vanguard.autostart.conditions;

class OutsideHoursCondition implements ICondition {

    private boolean disableOutOfHours;
    private boolean withinHours;

    public OutsideHoursCondition(boolean disableOutOfHours, boolean withinHours) {
        this.disableOutOfHours = disableOutOfHours;
        this.withinHours = withinHours;
    }

    @Override
    public Result getResult() {
        // Passes when the restriction is off, or when it is on and the current time is within
        // hours.
        return Result.evaluate(!this.disableOutOfHours || this.withinHours, Result.ERROR_OUTSIDE_HOURS);
    }
}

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
        // Passes only when the restriction is on and the current time is within hours. With the
        // restriction off it would fail.
        return Result.evaluate(this.disableOutOfHours && this.withinHours, Result.ERROR_OUTSIDE_HOURS);
    }
}

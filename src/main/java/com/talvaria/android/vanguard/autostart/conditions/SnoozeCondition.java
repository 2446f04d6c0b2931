/*
 * Blocks auto-start while the stored snooze end, in epoch milliseconds, lies in the future. Zero
 * or a negative value means no snooze.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class SnoozeCondition implements ICondition {
    private long snoozeUntil;

    public SnoozeCondition(long snoozeUntil) {
        this.snoozeUntil = snoozeUntil;
    }

    @Override
    public Result getResult() {
        Result res;
        // Compared against the clock when evaluated, not at construction, so the same object
        // passes once the snooze time has gone by.
        if(this.snoozeUntil > 0 && this.snoozeUntil > System.currentTimeMillis()) {
            res = Result.ERROR_SNOOZE_ACTIVE;
        } else {
            res = Result.OK;
        }
        return res;
    }
}

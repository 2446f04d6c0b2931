/*
 * Combines a list of conditions into one result by evaluating them in order and stopping at the
 * first result that is not OK.
 */
package com.talvaria.android.vanguard.autostart.conditions;

import java.util.Iterator;
import java.util.List;

/**
 * Used to determine whether or not recording should start
 */
public class AutoStartConditions implements ICondition {

    private List<ICondition> conditions;

    public AutoStartConditions(List<ICondition> conditions) {
        this.conditions = conditions;
    }

    @Override
    public Result getResult() {
        // Stays NULL when the list is null or empty, so callers get NULL rather than OK. With [OK,
        // ERROR_GPS_DISABLED, ...] the loop returns ERROR_GPS_DISABLED without evaluating the
        // rest.
        Result finalResult = Result.NULL;
        if (this.conditions != null) {
            Iterator<ICondition> iter = this.conditions.iterator();
            while (iter.hasNext()) {
                finalResult = iter.next().getResult();
                if (finalResult != Result.OK) {
                    break;
                }
            }
        }
        return finalResult;
    }
}

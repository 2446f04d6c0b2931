package com.talvaria.android.vanguard.autostart.conditions;

/**
 * One autostart check; OK when it passes, otherwise the reason it fails.
 */
public interface ICondition {
    Result getResult();
}

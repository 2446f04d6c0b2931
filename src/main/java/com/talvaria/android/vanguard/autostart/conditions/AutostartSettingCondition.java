/*
 * Passes with OK when the auto-start setting captured at construction is enabled, and otherwise
 * yields ERROR_SETTING_DISABLED.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class AutostartSettingCondition implements ICondition {

    private boolean autostartEnabled;

    public AutostartSettingCondition(boolean autostartEnabled) {
        this.autostartEnabled = autostartEnabled;
    }

    @Override
    public Result getResult() {
        return Result.evaluate(this.autostartEnabled, Result.ERROR_SETTING_DISABLED);
    }
}

/*
 * Passes with OK when the permission check reported at construction succeeded, and otherwise
 * yields ERROR_PERMISSIONS_MISSING.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class PermissionsCondition implements ICondition {
    private boolean permissionsGranted;

    public PermissionsCondition(boolean permissionsGranted) {
        this.permissionsGranted = permissionsGranted;
    }

    @Override
    public Result getResult() {
        return Result.evaluate(this.permissionsGranted, Result.ERROR_PERMISSIONS_MISSING);
    }
}

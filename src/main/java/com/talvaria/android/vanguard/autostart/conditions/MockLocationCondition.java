/*
 * Blocks auto-start only when mock locations are enabled and the debug-key flag is false. With the
 * debug-key flag true it passes whatever the mock-location state.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class MockLocationCondition implements ICondition {
    private boolean debugKeyUsed;
    private boolean mockLocationsEnabled;

    public MockLocationCondition(boolean debugKeyUsed, boolean mockLocationsEnabled) {
        this.debugKeyUsed = debugKeyUsed;
        this.mockLocationsEnabled = mockLocationsEnabled;
    }

    @Override
    public Result getResult() {
        Result res;
        if (this.debugKeyUsed || !this.mockLocationsEnabled) {
            res = Result.OK;
        } else {
            res = Result.ERROR_MOCK_LOCATIONS_ENABLED;
        }
        return res;
    }
}

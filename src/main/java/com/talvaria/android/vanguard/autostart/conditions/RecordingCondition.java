/*
 * Passes with OK only when the flag given at construction is false. The builder passes the
 * recording-disabled setting, so a true setting yields ERROR_RECORDING_DISABLED.
 */
package com.talvaria.android.vanguard.autostart.conditions;

class RecordingCondition implements ICondition {
    private boolean recordingActive;

    public RecordingCondition(boolean recordingActive) {
        this.recordingActive = recordingActive;
    }

    @Override
    public Result getResult() {
        return Result.evaluate(!this.recordingActive, Result.ERROR_RECORDING_DISABLED);
    }
}

/*
 * Snapshot of the auto-start settings, read from SettingsUtils in one fetchSettings call. A single
 * build of conditions therefore sees the same values even if the stored settings change meanwhile.
 * Until fetchSettings runs, every getter returns the Java default: false for the flags and null
 * for the device address.
 */
package com.talvaria.android.vanguard.autostart.conditions;

import android.content.Context;

import com.talvaria.android.vanguard.settings.SettingsUtils;

public class BatchSettings {
    private boolean useAutostart;
    private boolean disableAutostartOnWifi;
    private boolean useBTAutostart;
    private String btAutostartDeviceAddress;
    private boolean recordingDisabled;
    private boolean disableAutostartOutOfHours;

    public boolean getUseAutostart() {
        return this.useAutostart;
    }

    public boolean getDisableAutostartOnWifi() {
        return this.disableAutostartOnWifi;
    }

    public boolean getUseBTAutostart() {
        return this.useBTAutostart;
    }

    public String getBTAutostartDeviceAddress() {
        return this.btAutostartDeviceAddress;
    }

    public boolean getRecordingDisabled() {
        return this.recordingDisabled;
    }

    public boolean getDisableAutostartOutOfHours() {
        return this.disableAutostartOutOfHours;
    }

    /**
     * Overwrites all six fields on each call and returns this so that it can be chained, as in new
     * BatchSettings().fetchSettings(context).
     */
    public BatchSettings fetchSettings(Context context) {
        this.useAutostart = SettingsUtils.getUseAutostart(context);
        this.disableAutostartOnWifi = SettingsUtils.getDisableAutoStartOnWifi(context);
        this.useBTAutostart = SettingsUtils.getUseBTAutostart(context);
        this.btAutostartDeviceAddress = SettingsUtils.getBTAutostartDeviceAddress(context);
        this.recordingDisabled = SettingsUtils.getRecordingDisabled(context);
        this.disableAutostartOutOfHours = SettingsUtils.getDisableAutoStartOutOfHours(context);

        return this;
    }
}

/*
 * Supplies the raw values that AutoStartConditionsBuilder turns into conditions. Settings held by
 * BatchSettings come from the snapshot passed in. Battery, airplane mode, location, Wi-Fi, adapter
 * state, snooze time and permissions are queried from helpers at each call. The Bluetooth device
 * list is captured once in the constructor, and the debug-key answer is cached for the whole
 * process on first use. The getters backed by BatchSettings ignore their Context argument.
 */
package com.talvaria.android.vanguard.autostart.conditions;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.talvaria.android.vanguard.autostart.AutoStartTimerUtils;
import com.talvaria.android.vanguard.autostart.bluetooth.BTManager;
import com.talvaria.android.vanguard.battery.BatteryMonitor;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoStartConditionsProvider {

    /**
     * Static and shared by every instance. Once set it is never cleared, so the first answer holds
     * for the life of the process.
     */
    private static AtomicBoolean debugKeyCache;

    private Context context;
    private BatchSettings batchSettings;
    private List<String> bluetoothConnectedDevices;
    private AutoStartTimerUtils timerUtils;

    public AutoStartConditionsProvider(Context context, BatchSettings batchSettings) {
        this.context = context;
        this.batchSettings = batchSettings;
        this.timerUtils = new AutoStartTimerUtils();
        // Runs in the constructor, so the device list is a snapshot from construction time, and a
        // new provider is needed to see later connections.
        this.refreshBluetoothDevices();
    }

    private void refreshBluetoothDevices() {
        // Reads the stored setting directly rather than the BatchSettings snapshot, and when that
        // setting is false the list stays null.
        if (SettingsUtils.getUseBTAutostart(this.context)) {
            BTManager btManager = BTManager.getInstance();
            // BTManager returns a freshly built merged list, so later changes in BTManager don't
            // alter this snapshot.
            this.setBluetoothConnectedDevices(btManager.getConnectedDevices());
        }
    }

    public int getActiveUserId(Context context) {
        return UserUtils.getActiveUserId(context);
    }

    public boolean getUseAutostart(Context context) {
        return this.batchSettings.getUseAutostart();
    }

    public boolean isBatteryLevelLow(Context context) {
        return BatteryMonitor.isBatteryLevelLow(context);
    }

    public boolean isAirplaneModeOn(Context context) {
        return SystemUtils.isAirplaneModeOn(context);
    }

    public boolean isUsingDebugKey(Context context) {
        // Computed on the first call only. Later calls return the cached value whatever Context
        // they pass.
        if (AutoStartConditionsProvider.debugKeyCache == null) {
            AutoStartConditionsProvider.debugKeyCache = new AtomicBoolean(SystemUtils.isUsingDebugKey(context));
        }
        return AutoStartConditionsProvider.debugKeyCache.get();
    }

    public boolean areMockLocationsEnabled(Context context) {
        return LocationUtils.areMockLocationsEnabled(context);
    }

    public boolean isGpsEnabled(Context context) {
        return LocationUtils.isGpsEnabled(context);
    }

    public boolean getDisableAutoStartOnWifi(Context context) {
        return this.batchSettings.getDisableAutostartOnWifi();
    }

    public boolean isWifiConnected(Context context) {
        return HTTPUtils.isOnWifi(context);
    }

    public boolean getUseBTAutostart(Context context) {
        return this.batchSettings.getUseBTAutostart();
    }

    public String getBTAutostartDeviceAddress(Context context) {
        return this.batchSettings.getBTAutostartDeviceAddress();
    }

    public boolean isBluetoothSwitchedOn(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter counts as switched off.
        return (adapter != null) ? adapter.isEnabled() : false;
    }

    public List<String> getBluetoothConnectedDevices() {
        // May be null; see refreshBluetoothDevices.
        return this.bluetoothConnectedDevices;
    }

    private void setBluetoothConnectedDevices(List<String> newDevices) {
        this.bluetoothConnectedDevices = newDevices;
    }

    public boolean getIsRecordingDisabled(Context context) {
        return this.batchSettings.getRecordingDisabled();
    }

    public boolean getDisableAutoStartOutOfHours(Context context) {
        return this.batchSettings.getDisableAutostartOutOfHours();
    }

    public boolean isWithinHours(Context context) {
        // The builder calls this only when the out-of-hours restriction is on.
        return this.timerUtils.isAutostartCurrentlyActive(context);
    }

    public long getAutostartSnoozeEpoch(Context context) {
        return SettingsUtils.getAutostartSnoozeTime(context);
    }

    public boolean hasPermissions(Context context) {
        return Permissions.check(context);
    }
}

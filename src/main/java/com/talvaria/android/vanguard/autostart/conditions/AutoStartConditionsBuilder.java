/*
 * Turns the values reported by an AutoStartConditionsProvider into an ordered list of condition
 * objects for AutoStartConditions. buildConditions queries the provider once per check and
 * captures each answer in a condition. UserCondition instead looks up the user when evaluated, and
 * SnoozeCondition reads the clock when evaluated. The list order is the order in which
 * AutoStartConditions checks them, so the first failing check in this sequence decides the
 * reported error.
 */
package com.talvaria.android.vanguard.autostart.conditions;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AutoStartConditionsBuilder {

    private AutoStartConditionsProvider provider;
    /**
     * Reused across builds, and getConditions returns this same list, so a later buildConditions
     * call changes a list a caller already holds.
     */
    private List<ICondition> conditions = new ArrayList<>();

    public AutoStartConditionsBuilder(AutoStartConditionsProvider provider) {
        this.provider = provider;
    }

    public List<ICondition> getConditions() {
        return conditions;
    }

    public AutoStartConditionsBuilder buildConditions(final Context context) {
        // Cleared first so that repeated builds don't accumulate duplicate checks.
        conditions.clear();

        //logged in check
        conditions.add(new UserCondition(context));

        //auto-start setting
        boolean hasAutostart = provider.getUseAutostart(context);
        conditions.add(new AutostartSettingCondition(hasAutostart));

        //battery level check
        boolean isLowBattery = provider.isBatteryLevelLow(context);
        conditions.add(new BatteryLevelCondition(!isLowBattery));

        //airplane mode check
        boolean airplaneMode = provider.isAirplaneModeOn(context);
        conditions.add(new AirplaneModeCondition(airplaneMode));

        //debug key check
        boolean releaseKey = provider.isUsingDebugKey(context);
        //mock locations check
        boolean mockLocations = provider.areMockLocationsEnabled(context);
        // Passes the debug-key answer as the first argument, so a debug key lets this check pass
        // even with mock locations on.
        conditions.add(new MockLocationCondition(releaseKey, mockLocations));

        //gps enabled
        boolean gpsEnabled = provider.isGpsEnabled(context);
        conditions.add(new GpsCondition(gpsEnabled));

        //disable on wifi check
        boolean disableOnWifi = provider.getDisableAutoStartOnWifi(context);
        boolean isWifiConnected = provider.isWifiConnected(context);
        conditions.add(new WifiCondition(disableOnWifi, isWifiConnected));

        //bluetooth device check
        boolean useBTAutostart = provider.getUseBTAutostart(context);
        boolean isBluetoothSwitchedOn = provider.isBluetoothSwitchedOn(context);
        String btAutoStartSelectedDevice = provider.getBTAutostartDeviceAddress(context);
        // Comes from the provider's cached list, which is null unless the stored Bluetooth
        // auto-start setting was on when the provider was constructed. BluetoothCondition treats
        // null as no connected devices.
        List<String> currentConnectedBluetoothDevices = provider.getBluetoothConnectedDevices();
        conditions.add(new BluetoothCondition(
                useBTAutostart, isBluetoothSwitchedOn,
                btAutoStartSelectedDevice, currentConnectedBluetoothDevices));

        //recording disabled setting
        boolean isRecordingDisabled = provider.getIsRecordingDisabled(context);
        conditions.add(new RecordingCondition(isRecordingDisabled));

        //autostart time period
        boolean disableOutOfHours = provider.getDisableAutoStartOutOfHours(context);
        // The hours check is added only when the restriction is on, so the length of the list
        // varies. When it is added, its first argument is always true.
        if (disableOutOfHours) {
            boolean isCurrentTimeWithinRanges = provider.isWithinHours(context);
            Log.d("autostart", "disableOutOfHours:" + disableOutOfHours + "-isWithinHours:" + isCurrentTimeWithinRanges);
            conditions.add(new OutsideHoursCondition(disableOutOfHours, isCurrentTimeWithinRanges));
        }

        //autostart snooze toggled
        long autoStartSnoozeTime = provider.getAutostartSnoozeEpoch(context);
        conditions.add(new SnoozeCondition(autoStartSnoozeTime));

        //Permissions
        boolean hasPermissions = provider.hasPermissions(context);
        conditions.add(new PermissionsCondition(hasPermissions));

        return this;
    }
}

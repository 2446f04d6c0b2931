package com.talvaria.android.vanguard.battery;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * Responsible for determining the battery level as well as notifying registered receivers.
 */
public class BatteryMonitor {
    /**
     * Name of the notification that is broadcast by the monitor to listeners
     */
    public static final String NOTIFY_BATTERY_CHECK = "com.talvaria.android.intent.action.BATTERY_CHECK";

    private static final String TAG  = BatteryMonitor.class.getSimpleName();

    /**
     * Returns true if the battery is currently charging
     */
    public static boolean isCharging(Context context) {
        // Builds a fresh Battery, so each call re-reads the sticky battery broadcast.
        Battery batteryState = new Battery(context);

        // Only a recognised plug type while charging counts; none covers full, discharging and
        // unknown plug states.
        return  batteryState.getChargeType() != Battery.ChargeType.none;
    }

    /**
     * Returns if the battery is low based on the configured battery monitoring threshold
     */
    public static boolean isBatteryLevelLow(Context context) {
        // Stays false whenever the device reads as charging, whatever the level.
        boolean isLow = false;

        if (!isCharging(context)) {
            // device is discharging
            // get battery percentage threshold to determine battery level
            Battery battery = new Battery(context);
            // The threshold is compared directly with getPercentage(), so it must be on the same 0
            // to 100 scale.
            float batteryPercentThreshold = SettingsUtils.getBatteryMonitoringThreshold(context);

            // Inclusive comparison: 15% with a threshold of 15 counts as low.
            if (battery.getPercentage() <= batteryPercentThreshold) {
                isLow = true;
            }
        }

        return isLow;
    }

    /**
     * Attempts to send a broadcast of the BatteryMonitor.NOTIFY_BATTERY_CHECK to LocalBroadcastManager
     */
    public static void sendNotification(Context context) {
        // notification that we should check the battery state...
        ExternalLogger.d(context, TAG, "battery check requested.");
        Intent batteryCheckIntent = new Intent(NOTIFY_BATTERY_CHECK);
        // Local broadcasts reach only receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(batteryCheckIntent);
    }
}

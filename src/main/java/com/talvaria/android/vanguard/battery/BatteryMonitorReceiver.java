package com.talvaria.android.vanguard.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * Starts or stops the BatteryMonitorService depending on the battery state and refreshes AutoStart.
 */
public class BatteryMonitorReceiver extends BroadcastReceiver {
    private static String TAG = BatteryMonitorReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // if journeys are being recorded, don't do anything
            if (!ServiceRecordJourney.isRecording()) {
                // Downstream calls get the application context rather than the receiver's
                // short-lived one.
                Context appContext = context.getApplicationContext();
                ExternalLogger.d(appContext, TAG, "BatteryMonitorReceiver hit with " + intent.getAction());

                // The state is read afresh on each broadcast; nothing is cached between calls. The
                // level is compared here, as isBatteryLevelLow never reports low while charging.
                boolean isBatteryLow = new Battery(appContext).getPercentage() <= SettingsUtils.getBatteryMonitoringThreshold(appContext);

                if (isBatteryLow && BatteryMonitor.isCharging(appContext)) {
                    BatteryMonitorService.start(appContext);
                }
                else {
                    // Every other case stops the service; stopService on a service that isn't
                    // running just returns false.
                    BatteryMonitorService.stop(appContext);
                }

                // AutoStart is refreshed after the service decision on every broadcast handled
                // outside a recording.
                AutoStartUtils.refreshAutoStart(appContext);
            }
        }
    }
}

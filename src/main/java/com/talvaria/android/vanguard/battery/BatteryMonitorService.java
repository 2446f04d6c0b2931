package com.talvaria.android.vanguard.battery;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * This service is started by the BatteryMonitorReceiver when the battery is low and charging.
 *
 * Once started this service will send messages to the BatteryMonitor at regular periods to notify
 * listeners to check the battery state.
 */
public class BatteryMonitorService extends Service {
    private static final String TAG = BatteryMonitorService.class.getSimpleName();

    private Handler handler;
    private int checkIntervalMillis;

    /**
     * An explicit intent for this class, so start and stop always address the same service.
     */
    private static Intent createIntent(Context context) {
        return new Intent (context, BatteryMonitorService.class);
    }

    /**
     * Attempts to start the BatteryMonitorService with a created intent.
     */
    public static ComponentName start (Context context) {
        // If already running, this only triggers onStartCommand again, which replaces the pending
        // check instead of adding one.
        return context.startService(BatteryMonitorService.createIntent(context));
    }

    /**
     * Attempts to stop the running BatteryMonitorService.
     */
    public static boolean stop (Context context) {
        // Returns true only if a running instance was stopped.
        return context.stopService(BatteryMonitorService.createIntent(context));
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding always returns null.
        return null; // no bindings available for this service
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The interval setting is in seconds and is read once per creation, e.g. 60 becomes 60000
        // ms for postDelayed.
        ExternalLogger.d(this, TAG, "onCreate");
        // check interval settings for periodic checks
        checkIntervalMillis = SdkSettingUtil.getIntegerSetting(this,
                SdkSetting.AUTOSTART_BATTERY_MONITOR_CHECK_INTERVAL_SECONDS) * 1000;

        // onCreate runs on the main thread, so checks are posted to the main looper.
        handler = new Handler();
        ExternalLogger.d(this, TAG, "started service");
    }

    @Override
    public void onDestroy() {
        // Drops the pending check so no notification fires after the service stops.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ExternalLogger.d(this, TAG, "onStartCommand");
        // start checks
        scheduleCheck();

        // service should be restarted by the OS if it is killed
        return Service.START_STICKY;
    }

    /**
     * Schedules an event to request battery state checks.
     */
    private void scheduleCheck() {
        // ensure we only have 1 scheduled task
        handler.removeCallbacksAndMessages(null);
        // Each run sends one notification and re-posts itself, repeating every checkIntervalMillis
        // until onDestroy clears the queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BatteryMonitor.sendNotification(BatteryMonitorService.this);
                scheduleCheck();
            }
        }, checkIntervalMillis);
    }
}

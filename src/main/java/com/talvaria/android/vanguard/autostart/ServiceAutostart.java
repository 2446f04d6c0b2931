/*
 * Foreground service for autostart mode. onCreate posts the autostart notification and listens for
 * local battery-check broadcasts. Each start command starts activity recognition when the setting
 * allows, plus the moving autostart. onDestroy undoes these steps in turn, except that activity
 * recognition is kept while on-foot monitoring runs.
 */
package com.talvaria.android.vanguard.autostart;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.autostart.activity.ActivityRecognitionService;
import com.talvaria.android.vanguard.battery.BatteryMonitor;
import com.talvaria.android.vanguard.battery.BatteryMonitorReceiver;
import com.talvaria.android.vanguard.journeys.RecordPulseUtils;
import com.talvaria.android.vanguard.notifications.NotificationHandler;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.BroadcastManager;

/**
 * Foreground service that keeps the autostart detectors running while autostart mode is on.
 */
public class ServiceAutostart extends Service {

    /**
     * A single receiver instance, so the same object is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver batteryReceiver = new BatteryMonitorReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AutoStartLogger.log(this, this, "onCreate");
        // The notification id comes from settings and is used both for startForeground and for
        // building the notification.
        int notificationId = SdkSettingUtil.getIntegerSetting(this, SdkSetting.AUTOSTART_SERVICE_ID);
        startForeground(notificationId, new NotificationHandler().generateAutoStartNotification(this, notificationId));
        BroadcastManager.registerLocal(this, batteryReceiver, BatteryMonitor.NOTIFY_BATTERY_CHECK);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every startService, including repeats from refreshAutoStart, so the
        // detectors are started again whenever autostart is refreshed.
        if (SettingsUtils.getUseActivityMonitoring(this)) {
            startService(new Intent(this, ActivityRecognitionService.class));
        }
        ServiceMovingAutostart.start(this);
        // START_STICKY makes the system recreate the service after it is killed and call this with
        // a null intent; the intent is not read here, so that is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AutoStartLogger.log(this, this, "onDestroy");
        BroadcastManager.unregisterLocal(this, batteryReceiver);
        ServiceMovingAutostart.stop(this);
        // Left running for on-foot monitoring, as StartRecordingReceiver does.
        if (!RecordPulseUtils.isMonitoringOnFoot(this)) {
            stopService(new Intent(this, ActivityRecognitionService.class));
        }
        // Passing true also removes the autostart notification.
        stopForeground(true);
        super.onDestroy();
    }
}

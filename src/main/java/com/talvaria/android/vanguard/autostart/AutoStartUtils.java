/*
 * Decides whether autostart mode should run, and starts or stops ServiceAutostart to match.
 * isAutoStartConditionsReached checks recording, then the SDK autostart switch, and only then
 * builds the full condition set from freshly fetched batch settings. refreshAutoStart acts on the
 * returned Result. A snooze alarm later delivers SnoozeWakeupReceiver, which calls
 * refreshAutoStart again so the decision is retaken at the snooze time.
 */
package com.talvaria.android.vanguard.autostart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.DetectedActivity;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.autostart.activity.ActivityRecognitionService;
import com.talvaria.android.vanguard.autostart.conditions.AutoStartConditions;
import com.talvaria.android.vanguard.autostart.conditions.AutoStartConditionsBuilder;
import com.talvaria.android.vanguard.autostart.conditions.AutoStartConditionsProvider;
import com.talvaria.android.vanguard.autostart.conditions.BatchSettings;
import com.talvaria.android.vanguard.autostart.conditions.Result;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.settings.SettingsUtils;

public class AutoStartUtils {

    /**
     * Starts ServiceAutostart when every autostart condition holds; otherwise stops it and the
     * detectors it keeps running. Nothing changes while a journey is recording.
     */
    public static void refreshAutoStart(Context context) {
        if (ServiceRecordJourney.isRecording()) {
            return;
        }
        Result result = isAutoStartConditionsReached(context, false);
        AutoStartLogger.log(context, AutoStartUtils.class, "refreshAutoStart: " + result.getMessage());
        Intent autostart = new Intent(context, ServiceAutostart.class);
        // Only OK starts the service. On a running service, startService just runs its
        // onStartCommand again. Any other Result, ERROR_AUTOSTART_DISABLE included, tears down
        // ServiceAutostart, activity recognition and the moving autostart together.
        if (result == Result.OK) {
            context.startService(autostart);
        } else {
            context.stopService(autostart);
            context.stopService(new Intent(context, ActivityRecognitionService.class));
            ServiceMovingAutostart.stop(context);
        }
    }

    /**
     * The first failing result, or OK. ignoreRecording skips the already-recording check, for a
     * caller that asks while its own journey is still recording.
     */
    public static Result isAutoStartConditionsReached(Context context, boolean ignoreRecording) {
        // The cheap checks come first, so the conditions are built only when recording and the
        // autostart switch allow it.
        if (!ignoreRecording && ServiceRecordJourney.isRecording()) {
            return Result.ERROR_ALREADY_RECORDING;
        }
        if (!SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingJourneyAutostartEnabled)) {
            return Result.ERROR_AUTOSTART_DISABLE;
        }
        AutoStartConditionsProvider provider = new AutoStartConditionsProvider(context, new BatchSettings().fetchSettings(context));
        // The conditions are rebuilt on every call, so a settings change counts at the next
        // refresh.
        return new AutoStartConditions(new AutoStartConditionsBuilder(provider).buildConditions(context).getConditions()).getResult();
    }

    /**
     * Wakes at the stored snooze time to refresh autostart, which the snooze kept off.
     */
    public static void setAutostartSnoozeWakeupAlarm(Context context) {
        // A fixed request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
        // so AlarmManager replaces an earlier snooze alarm instead of adding a second one.
        PendingIntent wakeup = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SnoozeWakeupReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP treats the snooze time as wall-clock milliseconds since the epoch and wakes
        // the device. From API 19, set() may be delivered late because the system batches alarms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, SettingsUtils.getAutostartSnoozeTime(context), wakeup);
    }

    public static boolean isAutoStartSnoozeEnable(Context context) {
        return SdkSettingUtil.getBooleanSetting(context, SdkSetting.AUTOSTART_SNOOZE_FEATURE);
    }

    /**
     * Maps DetectedActivity codes to readable labels. Codes not listed, UNKNOWN among them, give
     * Unknown.
     */
    public static String getActivityTypeString(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "In vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "On bicycle";
            case DetectedActivity.ON_FOOT:
                return "On foot";
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.TILTING:
                return "Tilting";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.RUNNING:
                return "Running";
            default:
                return "Unknown";
        }
    }

    /**
     * The alarm sends an explicit intent to this class, so it must be declared as a receiver in
     * the manifest to be reached.
     */
    public static class SnoozeWakeupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The application context is passed because it outlives this onReceive call, unlike
            // the receiver's own context.
            refreshAutoStart(context.getApplicationContext());
        }
    }
}

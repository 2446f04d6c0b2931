/*
 * Schedules and cancels the two daily repeating wake-up alarms: the processing alarm, delivered to
 * OnAlarmReceiver, and the journey validation alarm, delivered to OnJourneyValidateAlarmReceiver.
 * Each setter cancels the matching PendingIntent before scheduling, so calling it again moves the
 * alarm instead of adding a second one. Each setter returns false only when the alarm service is
 * unavailable.
 */
package com.talvaria.android.vanguard.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.CalendarUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.Calendar;

public class VanguardAlarmManager {
    /**
     * Extra key naming the alarm. Its value is one of the two tag constants below.
     */
    public static String ALARM_MANAGER_NAME = "alarm_manager_processing_alarm_name";
    public static String ALARM_MANAGER_PROCESSING_TAG = "alarm_manager_processing_alarm_tag";
    public static String ALARM_MANAGER_JOURNEY_VALIDATION_TAG = "alarm_manager_journey_validation_alarm_tag";

    public static boolean SetProcessingAlarm(Context context){
        boolean success = true;

        Calendar calendar = CalendarUtils.GetRandomCalendar(3, 4);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent i = new Intent(context, OnAlarmReceiver.class);
            i.putExtra(ALARM_MANAGER_NAME, ALARM_MANAGER_PROCESSING_TAG);
            // Both alarms use request code 0, but their intents target different receiver classes,
            // so their PendingIntents stay separate.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            alarmManager.cancel(pendingIntent);

            // The interval is 30 minutes times 2 times 24, which is 1440 minutes, or one day.
            // Inexact repeating lets the system batch delivery around the trigger time.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR * 2 * 24, pendingIntent);
            ExternalLogger.i(context, "Setting overnight processing alarm for " + calendar.getTime().toString());
        } else {
            ExternalLogger.w(context, "Overnight processing alarm could not be set!");
            success = false;
        }

        return success;
    }

    public static boolean SetJourneyValidationAlarm(Context context){
        boolean success = true;

        int adnaHour = SettingsUtils.getADNANotificationHour(context);
        // The bounds are one hour either side of the configured hour, so a setting of 19 passes 18
        // and 20.
        Calendar calendar = CalendarUtils.GetRandomCalendar(adnaHour - 1, adnaHour + 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent i = new Intent(context, OnJourneyValidateAlarmReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putString(ALARM_MANAGER_NAME, ALARM_MANAGER_JOURNEY_VALIDATION_TAG);
            i.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            alarmManager.cancel(pendingIntent);

            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR * 2 * 24, pendingIntent);
            ExternalLogger.i(context, "Setting journey validation alarm for " + calendar.getTime().toString());
        } else {
            ExternalLogger.w(context, "Journey validation alarm could not be set!");
            success = false;
        }

        return success;
    }

    public static boolean CancelProcessingAlarm(Context context){
        boolean success = false;

        // cancel a previous alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, OnAlarmReceiver.class);
        // Extras are ignored when PendingIntents are matched, so this intent without the name
        // extra still cancels the alarm set by SetProcessingAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

        if(alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            success = true;
        }

        // False is returned only when the alarm service cannot be obtained.
        return success;
    }
}

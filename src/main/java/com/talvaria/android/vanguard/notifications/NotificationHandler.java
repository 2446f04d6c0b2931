package com.talvaria.android.vanguard.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliutilities.SystemUtils;

/**
 * Builds the auto-start notification and posts the warning notifications. All warnings share one
 * ID, so a new warning replaces whichever one is showing.
 */
public class NotificationHandler
{
    /**
     * Also used by clearWarnings, by PermissionsNotification and, as a literal, by the fallback in
     * searchID.
     */
    public final static int WARNING_NOTIFICATION_ID = 1234469251;

    /**
     * Generate a notification for using with <a href="http://developer.android.com/reference/android/app/Service.html#startForeground(int, android.app.Notification)">startForeground</a> to
     * indicate that auto-start mode has been activated. This is a Vanguard style notification, similar to the one used when recording
     * manually.
     *
     * @param context the context instance
     * @param autoStartServiceId the application-specific service ID
     * @return the auto-start notification to display
     */
    public Notification generateAutoStartNotification(Context context, int autoStartServiceId)
    {
        //create the intents
        Intent notifyIntent = new Intent();
        // Tapping opens the activity named by the MAIN_CLASS setting. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance instead of stacking a new one.
        notifyIntent.setClassName(context, SdkSettingUtil.getStringSetting(context, SdkSetting.MAIN_CLASS));
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the service ID as request code keeps this PendingIntent apart from others for the
        // same context. FLAG_UPDATE_CURRENT refreshes an existing one rather than creating
        // another.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context,
                                                                      autoStartServiceId,
                                                                      notifyIntent,
                                                                      PendingIntent.FLAG_UPDATE_CURRENT);

        //create the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Newlines in the configured app name would break the single-line title and text, so they
        // become spaces.
        String appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replaceAll("\n"," ");

        builder.setContentIntent(notifyPendingIntent)
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.notification_autostart_title, appName))
                .setContentText(context.getString(R.string.notification_autostart_message, appName))
                .setTicker(context.getString(R.string.notification_autostart_ticker, appName))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify_autostart))
                .setSmallIcon(R.drawable.ic_notify_autostart)
                .setPriority(Notification.PRIORITY_DEFAULT);

        // Hidden entirely on a secure lock screen, unlike the warnings, which are public.
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        builder.setCategory(Notification.CATEGORY_SERVICE);


        //if the app is using the debug key or the setting is enabled, add an action to the notification to allow manual start without first launching the app.
        if (SystemUtils.isUsingDebugKey(context) ||  SdkSettingUtil.getBooleanSetting(context, SdkSetting.SETTING_MANUALSTART_IN_NOTIFICATION))
        {
            // Add a Start Recording button as an action on the Notification - this will start a new Journey
            Intent broadcastIntent = new Intent("com.talvaria.android.vanguard.journeys.StartRecordingReceiver.START_RECORDING");
            // Request code 122 keeps this broadcast PendingIntent distinct. The action string must
            // match the one the recording receiver listens for.
            PendingIntent pendingBroadcastIntent = PendingIntent.getBroadcast(context, 122, broadcastIntent, 0);
            builder.addAction(R.drawable.ic_action_play, context.getString(R.string.notification_autostart_action_record), pendingBroadcastIntent);
        }

        //extract the notification from the builder
        Notification notification = builder.build();

        //set the notification properties for autostart
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        // Flags are ORed in so those already set by the builder, such as ongoing, are kept.
        notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    /**
     * Show a warning notification to inform the user that GPS location is turned off in the settings.
     *
     * @param context the context instance
     */
    public void showWarningNoGPSNotification(Context context)
    {
        Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen is started from a notification, outside any activity task, so
        // NEW_TASK is required.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // All three settings-screen warnings use request code 0, but their actions differ, so
        // their PendingIntents do not collide.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        String appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replaceAll("\n"," ");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(notifyPendingIntent)
                .setContentTitle(context.getString(R.string.notification_nogps_title, appName))
                .setContentText(context.getString(R.string.notification_nogps_message, appName))
                .setTicker(context.getString(R.string.notification_nogps_ticker, appName))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_notify_error))
                .setSmallIcon(android.R.drawable.stat_notify_error);

        // Full content is shown on the lock screen.
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        builder.setCategory(Notification.CATEGORY_ERROR);

        postWarningNotification(context, builder);
    }

    /**
     * Show a warning notification to inform the user that mock locations are enabled in the settings.
     *
     * @param context the context instance
     */
    public void showWarningMockLocationsNotification(Context context)
    {
        Intent notificationIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        String appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replaceAll("\n"," ");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(notifyPendingIntent)
                .setContentTitle(context.getString(R.string.notification_mocklocations_title, appName))
                .setContentText(context.getString(R.string.notification_mocklocations_message, appName))
                .setTicker(context.getString(R.string.notification_mocklocations_ticker, appName))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_notify_error))
                .setSmallIcon(android.R.drawable.stat_notify_error);

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        builder.setCategory(Notification.CATEGORY_ERROR);

        postWarningNotification(context, builder);
    }

    /**
     * Show a warning notification to inform the user that Bluetooth is turned off in the settings.
     *
     * @param context the context instance
     */
    public void showWarningNoBluetoothNotification(Context context)
    {
        Intent notificationIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        String appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replaceAll("\n"," ");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(notifyPendingIntent)
                .setContentTitle(context.getString(R.string.notification_nobluetooth_title, appName))
                .setContentText(context.getString(R.string.notification_nobluetooth_message, appName))
                .setTicker(context.getString(R.string.notification_nobluetooth_ticker, appName))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_notify_error))
                .setSmallIcon(android.R.drawable.stat_notify_error);

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        builder.setCategory(Notification.CATEGORY_ERROR);

        postWarningNotification(context, builder);
    }

    /**
     * Show a warning notification to inform the user that the device's battery is close to being depleted.
     *
     * @param context the context instance
     */
    public void showWarningLowBatteryNotification(Context context)
    {
        // No content intent is set, so tapping only dismisses this warning.
        String appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replaceAll("\n"," ");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.notification_lowbattery_title, appName))
                .setContentText(context.getString(R.string.notification_lowbattery_message, appName))
                .setTicker(context.getString(R.string.notification_lowbattery_ticker, appName))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_notify_error))
                .setSmallIcon(android.R.drawable.stat_notify_error);

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        builder.setCategory(Notification.CATEGORY_ERROR);

        postWarningNotification(context, builder);
    }

    /**
     * Post a warning notification that is cancelled when the user taps it.
     *
     * @param context the context instance
     * @param builder provides the information to populate the notification
     */
    private void postWarningNotification(Context context, NotificationCompat.Builder builder)
    {
        Notification notification = builder.build();

        // Plain assignment replaces every flag the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        if (notification != null)
        {
            ((NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE)).notify(WARNING_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Remove any current warning notifications.
     *
     * @param context the context instance
     */
    public void clearWarnings(Context context)
    {
        final NotificationManager manager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        // Removes only the shared warning; the auto-start notification has its own ID and stays.
        manager.cancel(WARNING_NOTIFICATION_ID);
    }


    /**
     * From API 23, where getActiveNotifications exists, returns the ID of the first active
     * notification that is the warning, auto-start or recording-start one. Otherwise returns the
     * warning ID.
     */
    public static int searchID (Context context){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();


            for(StatusBarNotification notification : activeNotifications) {


                // Both settings are read again on every iteration.
                if (notification.getId() == WARNING_NOTIFICATION_ID ||
                        notification.getId() ==  SdkSettingUtil.getIntegerSetting(context, SdkSetting.AUTOSTART_SERVICE_ID) ||
                        notification.getId() ==  SdkSettingUtil.getIntegerSetting(context, SdkSetting.RECORDING_START_SERVICE_ID)){


                    return notification.getId();

                } else {
                    continue;
                }

            }
        }
        // Same value as WARNING_NOTIFICATION_ID.
        return 1234469251;
    }
}

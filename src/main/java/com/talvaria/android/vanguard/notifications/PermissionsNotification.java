/*
 * Builds the permissions warning notification by passing GenericNotification an error icon, a
 * title and ticker that embed the app name with newlines turned into spaces, a message, and
 * PermissionsActivity's class name. It reuses NotificationHandler.WARNING_NOTIFICATION_ID, so it
 * shares one ID with the warnings NotificationHandler posts, and clearWarnings there cancels by
 * that same ID.
 */
package com.talvaria.android.vanguard.notifications;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.permissions.PermissionsActivity;
import com.talvaria.android.wunelliui.notifications.GenericNotification;

public class PermissionsNotification extends GenericNotification
{
    public PermissionsNotification(Context context)
    {
        super(context,
              android.R.drawable.stat_notify_error,
              context.getString(R.string.permissions_notification_title,   SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replaceAll("\n"," ")),
              context.getString(R.string.permissions_notification_message),
              context.getString(R.string.permissions_notification_ticker,  SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replaceAll("\n"," ")),
              PermissionsActivity.class.getName(),
              NotificationHandler.WARNING_NOTIFICATION_ID,
              false);
    }
}

/*
 * Handles incoming GCM data messages on the IntentService worker thread and dispatches on which
 * key the extras contain. Keys are checked in a fixed order and only the first match acts: badge
 * update, single-journey retrieval, user message, journey sync, user sync, then plain message.
 * Sync work is handed off by starting other services, while text messages become a system
 * notification built by showUserMessageNotification. The wakeful intent is completed at the end of
 * handling.
 */
package com.talvaria.android.vanguard.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.journeys.ServiceRetrieveJourney;
import com.talvaria.android.vanguard.journeys.ServiceSyncJourneys;
import com.talvaria.android.vanguard.journeys.pending.BadgeNotificationUtils;
import com.talvaria.android.vanguard.users.ServiceSyncUser;
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only regular data messages are acted on; other GCM message types go straight to
        // completing the wakeful intent.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            if (intent != null && extras != null) {
                // A badge key is ignored when unconfirmed-journey badges are disabled, so the
                // message falls through to the later keys. The badge value must be a decimal
                // string for parseInt.
                if (extras.containsKey("badge") && BadgeNotificationUtils.isBadgeNotificationUnconfirmedJourneysEnabled(this)) {
                    int badgeNumber = Integer.parseInt(extras.getString("badge"));

                    BadgeNotificationUtils.setBadgeNotificationValue(this, badgeNumber);

                    ExternalLogger.i(getApplicationContext(), "PendingTrips:" + badgeNumber);
                } else if (extras.containsKey("journey_id")) {
                    Intent syncUserIntent = new Intent(this, ServiceSyncUser.class);
                    startService(syncUserIntent);
                    String journeyIdString = extras.getString("journey_id");
                    Long journeyId = Long.parseLong(journeyIdString);
                    ServiceRetrieveJourney.retrieveJourney(this, null, journeyId, true, true);
                } else if (extras.containsKey("user_msg")) {
                    String message = extras.getString("user_msg");
                    showUserMessageNotification(message);
                } else if (extras.containsKey("journey_sync")) {
                    Intent syncUserIntent = new Intent(this, ServiceSyncUser.class);
                    startService(syncUserIntent);

                    syncUserIntent = new Intent(this, ServiceSyncJourneys.class);
                    startService(syncUserIntent);
                } else if (extras.containsKey("user_sync")) {
                    Intent syncUserIntent = new Intent(this, ServiceSyncUser.class);
                    startService(syncUserIntent);
                } else if (extras.containsKey("message")) {
                    String message = extras.getString("message");
                    showUserMessageNotification(message);
                }
            }
        }

        // Completes the wakeful handling started through GCMReceiver. It sits outside every
        // branch, so unmatched messages also reach it.
        GCMReceiver.completeWakefulIntent(intent);
    }

    private void showUserMessageNotification(String message) {
        ExternalLogger.i(getApplicationContext(), "Service Vulcan Push generateUserMessageNotification");

        // The activity opened on tap comes from the SDK settings rather than from a class
        // reference.
        Intent messageIntent = new Intent();
        messageIntent.setClassName(getApplicationContext(),
                SdkSettingUtil.getStringSetting(this, SdkSetting.MESSAGE_READY_CLASS));
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent for every
        // message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, messageIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // Newlines in the app name are replaced by spaces so the title stays on one line.
        notificationBuilder.setContentIntent(pendingIntent)
                .setContentTitle(SdkSettingUtil.getStringSetting(this, SdkSetting.APP_NAME).replaceAll("\n", " "))
                .setContentText(message)
                .setTicker(message);

        Notification notification = notificationBuilder.build();

        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed notification id means each new message replaces the one still showing.
        notificationManager.notify(30584, notification);
    }
}

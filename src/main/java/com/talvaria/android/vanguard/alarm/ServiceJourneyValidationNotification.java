/*
 * Posts a notification with the number of journeys that still need the user to set a role.
 * onCreate starts a background HandlerThread, and each onStartCommand queues a message carrying
 * the start id and intent. The handler builds the notification off the main thread, releases the
 * wake lock held for that start, and then stops the service for that start id.
 */
package com.talvaria.android.vanguard.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.adna.ADNAUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

public class ServiceJourneyValidationNotification extends Service {
    private Looper looper;
    private JourneyValidationHandler handler;
    /**
     * Boolean extra put on the activity intent so the opened activity can tell it was launched
     * from this notification.
     */
    public static String TAG_JOURNEY_VALIDATION_TAG = "tag_journey_validation_tag";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // A background-priority thread keeps the content provider query and the notification work
        // off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new JourneyValidationHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);

        // START_STICKY asks the system to recreate the service if its process is killed before
        // stopSelf runs.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        looper.quit();
        super.onDestroy();
    }

    private final class JourneyValidationHandler extends Handler {
        public JourneyValidationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            showValidationNotification();

            // Releases the wake lock that OnJourneyValidateAlarmReceiver took for this start. A
            // restart by the system has no intent and no wake lock.
            if (msg.obj != null) {
                OnJourneyValidateAlarmReceiver.completeWakefulIntent((Intent) msg.obj);
            }

            // stopSelf with this start id stops the service only if no later start has arrived, so
            // a start queued behind this one still runs.
            stopSelf(msg.arg1);
        }
    }

    private void showValidationNotification() {

        // The count call also sets EXCEEDED_TIME_THRESHOLD on journeys whose wait has elapsed, so
        // it writes to the database as well as counting. A count of zero posts nothing.
        int journeysRequiringAttention = ADNAUtils.GetJourneysRequiringAttentionCount(this);
        if(journeysRequiringAttention != 0) {

            // The count picks the plural form and is also passed as the format argument for the
            // chosen string.
            String message = this.getResources().getQuantityString(R.plurals.notification_adna_message, journeysRequiringAttention, journeysRequiringAttention);

            // replace newline characters in app name with spaces for use in status bar
            String appName = SdkSettingUtil.getStringSetting(this, SdkSetting.APP_NAME);
            String trimmedAppName = appName.replaceAll("\n", " ");
            String tickerMessage = trimmedAppName + " - " + message;

            Intent i = new Intent();
            String jvClass = SdkSettingUtil.getStringSetting(this, SdkSetting.JOURNEY_VALIDATION_CLASS);
            // A null or whitespace-only validation class falls back to MAIN_CLASS as the activity
            // to open.
            if(StringUtils.isNullOrWhiteSpace(jvClass))
                jvClass = SdkSettingUtil.getStringSetting(this, SdkSetting.MAIN_CLASS);
            i.putExtra(TAG_JOURNEY_VALIDATION_TAG, true);
            i.setClassName(getApplicationContext(), jvClass);
            // SINGLE_TOP with CLEAR_TOP reuses a running instance of the target activity and
            // closes the activities above it, instead of stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so the one attached
            // here carries the current extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(this.getResources().getString(R.string.notification_adna_title, trimmedAppName))
                    .setContentText(message)
                    .setTicker(tickerMessage)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_complete))
                    .setSmallIcon(R.drawable.ic_notify_complete)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setCategory(NotificationCompat.CATEGORY_STATUS);

            Notification notification = builder.build();

            if(SettingsUtils.getUseNotificationSounds(this))
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each run replaces the previous validation notification instead of
            // adding another.
            notificationManager.notify(30552, notification);
        }
    }
}

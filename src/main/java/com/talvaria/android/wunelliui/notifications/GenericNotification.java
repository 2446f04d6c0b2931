/*
 * Builds and posts a system notification whose tap launches a named activity, and can remove it
 * again. The constructor only stores the settings. show builds a PendingIntent and a
 * NotificationCompat notification from them and posts it under notificationId. cancel removes
 * whatever is posted under that same id.
 */
package com.talvaria.android.wunelliui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * A notification that opens the activity named by activityClassName when tapped. An ongoing one
 * stays until cancel(); otherwise the tap dismisses it.
 */
public class GenericNotification
{
    private final Context context;
    private final int smallIcon;
    private final String title;
    private final String message;
    private final String ticker;
    private final String activityClassName;
    /**
     * Used both as the notification id and as the PendingIntent request code, so notifications
     * with different ids keep separate PendingIntents.
     */
    private final int notificationId;
    private final boolean ongoing;

    public GenericNotification(Context context, int smallIcon, String title, String message, String ticker,
                               String activityClassName, int notificationId, boolean ongoing)
    {
        this.context = context;
        this.smallIcon = smallIcon;
        this.title = title;
        this.message = message;
        this.ticker = ticker;
        this.activityClassName = activityClassName;
        this.notificationId = notificationId;
        this.ongoing = ongoing;
    }

    public void show()
    {
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(context, activityClassName);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses an
        // existing instance of the activity in the task by finishing the activities above it,
        // instead of stacking a copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent with this request code
        // instead of creating another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The small icon resource is also decoded as the large icon bitmap, and VISIBILITY_PUBLIC
        // shows the full content on the lock screen.
        builder.setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                .setSmallIcon(smallIcon)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        getManager().notify(notificationId, builder.build());
    }

    public void cancel()
    {
        getManager().cancel(notificationId);
    }

    private NotificationManager getManager()
    {
        // Looked up on every call rather than stored, so show and cancel each fetch the manager
        // themselves.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

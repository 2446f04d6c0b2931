// Stand-in for Play Services' ActivityRecognitionApi: keeps the PendingIntent so the host can deliver results to it.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {

    private volatile PendingIntent pendingIntent;

    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        pendingIntent = callbackIntent;
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (callbackIntent != null && callbackIntent.equals(pendingIntent)) {
            pendingIntent = null;
        }
    }

    /** The PendingIntent currently registered for updates, or null. */
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}

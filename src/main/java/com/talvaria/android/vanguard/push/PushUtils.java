/*
 * Registers the device with GCM only when no push token is stored and the device is not marked as
 * GCM-synced, then reports the new token to the server. Registration runs in a background
 * AsyncTask. On success, its onPostExecute, on the main thread, launches AsyncTaskUpdatePush.
 */
package com.talvaria.android.vanguard.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.IOException;

public class PushUtils {

    public static void registerForPush(final Context context, final String senderID) {
        String pushToken = DeviceUtils.getGCMToken(context);
        boolean isGcmSynced = DeviceUtils.isGcmSynced(context);

        if (StringUtils.isNullOrWhiteSpace(pushToken) && !isGcmSynced) {
            AsyncTask<Void, Void, Boolean> registerWithGcmTask = new AsyncTask<Void, Void, Boolean>() {
                @SuppressLint("NewApi")
                @Override
                protected Boolean doInBackground(Void... params) {
                    ExternalLogger.v(context, "Registering for GCM Push");

                    GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
                    try {
                        // The registration id becomes the stored GCM token. An IOException skips
                        // that update and yields false, so no update is sent to the server.
                        String registrationId = googleCloudMessaging.register(senderID);
                        DeviceUtils.updateGCMToken(context, registrationId);
                        return true;
                    } catch (IOException e) {
                        ExternalLogger.ex(context, "PushUtils", "Exception thrown when registerLocal the gcm token.", e);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    startUpdatePush(success);
                }

                protected void startUpdatePush(Boolean success) {
                    if (success) {
                        // From Honeycomb on, the update runs on the thread pool executor instead
                        // of the default serial one, so it is not queued behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new AsyncTaskUpdatePush(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new AsyncTaskUpdatePush(context).execute();
                        }
                    }
                }
            };
            // Registration and the follow-up server update run as two separate tasks, the second
            // started only after the first succeeds.
            registerWithGcmTask.execute();
        }
    }
}

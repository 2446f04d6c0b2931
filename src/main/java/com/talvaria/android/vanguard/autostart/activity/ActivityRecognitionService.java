/*
 * Keeps Google Play services activity recognition running and acts on what it reports. onCreate
 * builds an API client and a PendingIntent aimed at ActivityRecognitionIntentService, then starts
 * connecting; once connected, updates are requested every 30 seconds. The intent service filters
 * each result and sends it back here as a start command with type and confidence extras.
 * IN_VEHICLE may start an automatic journey and ON_FOOT may send a stop broadcast. onDestroy
 * removes the updates and disconnects.
 */
package com.talvaria.android.vanguard.autostart.activity;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.autostart.conditions.Result;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.system.Detect;
import com.talvaria.android.wunelliutilities.BroadcastManager;

public class ActivityRecognitionService extends Service {
    private GoogleApiClient apiClient;
    /**
     * The same PendingIntent is passed when requesting and when removing updates, so the removal
     * matches the request.
     */
    private PendingIntent activityPendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityAutoStartLogger.log(this, this, "onCreate");
        ActivityRecognitionCallbacks callbacks = new ActivityRecognitionCallbacks();
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(callbacks)
                .build();
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent (same target, request code
        // 0) and replaces its extras instead of creating a new one.
        activityPendingIntent = PendingIntent.getService(
                this,
                0,
                new Intent(this, ActivityRecognitionIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // connect is asynchronous; updates are only requested from onConnected.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        ActivityAutoStartLogger.log(this, this, "onDestroy");
        if (apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    apiClient,
                    activityPendingIntent
            );
        }
        // Also cancels a connect still in progress, so no later onConnected requests updates.
        apiClient.disconnect();
        ActivityAutoStartLogger.log(this, this, "onDestroy OK");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // While a journey is recording, the service is kept only when on-foot monitoring is
        // enabled, since it is then needed to spot ON_FOOT.
        if (ServiceRecordJourney.isRecording() && !SdkSettingUtil.getBooleanSetting(this, SdkSetting.ENABLE_ON_FOOT_MONITORING)) {
            ActivityAutoStartLogger.log(this, this, String.format("We detected that we are already recording a trip. No need to use ActivityRecognition. Stopping self."));
            stopSelf();
        } else if (intent != null && intent.hasExtra(ActivityRecognitionIntentService.EXTRA_DETECTED_ACTIVITY_TYPE)) {
            // Start commands without a detected type, e.g. a plain start intent, change nothing. A
            // missing type defaults to UNKNOWN, which neither branch handles.
            int type = intent.getIntExtra(ActivityRecognitionIntentService.EXTRA_DETECTED_ACTIVITY_TYPE, DetectedActivity.UNKNOWN);
            int confidence = intent.getIntExtra(ActivityRecognitionIntentService.EXTRA_DETECTED_ACTIVITY_CONFIDENCE, 0);
            boolean isOnFoot = type == DetectedActivity.ON_FOOT;
            boolean isInVehicle = type == DetectedActivity.IN_VEHICLE;
            if (isInVehicle) {
                int requiredConfidence = SdkSettingUtil.getIntegerSetting(this, SdkSetting.AUTOSTART_CONFIDENCE_REQUIRED_PERCENT);
                // Example: with a required 75%, IN_VEHICLE at 80% tries to start a journey, while
                // 70% does nothing and waits for the next result.
                if (confidence >= requiredConfidence) {
                    ActivityAutoStartLogger.log(this, this, String.format("Confidence achieved to start start recording(%d%% >= %d%%). Starting ServiceRecordJourney...", confidence, requiredConfidence));
                    startJourneyIfConfident();
                }
            } else if (isOnFoot){
                int requiredConfidence = SdkSettingUtil.getIntegerSetting(this, SdkSetting.AUTOSTOP_CONFIDENCE_REQUIRED_PERCENT);
                // ON_FOOT uses its own autostop threshold, compared the same way with >=.
                if (confidence >= requiredConfidence) {
                    ActivityAutoStartLogger.log(this, this, String.format("Confidence achieved to stop journey due ON_FOOT activity detected. (%d%% >= %d%%). Stoping ServiceRecordJourney...", confidence, requiredConfidence));
                    stopJourneyOnFootNotify();
                }
            }
        }
        // Not sticky: if the system kills the service, it is not recreated until something starts
        // it again.
        return START_NOT_STICKY;
    }

    private void requestActivityUpdates(long detectionInterval) {
        // A request made before the client is connected is only logged, not queued.
        if (apiClient != null && apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, detectionInterval, activityPendingIntent);
        } else {
            ActivityAutoStartLogger.log(this, this, "Unable to start sampling due to disconnected API client");
        }
    }

    private class ActivityRecognitionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle bundle) {
            ActivityAutoStartLogger.log(ActivityRecognitionService.this, this, "onConnected");
            // The detection interval is in milliseconds, asking for one result about every 30
            // seconds.
            requestActivityUpdates(30000L);
        }

        @Override
        public void onConnectionSuspended(int i) {
            ActivityAutoStartLogger.log(ActivityRecognitionService.this, this, "onConnectionSuspended");
            // Nothing in this class requests updates again after a suspension.
            if (apiClient.isConnected()) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                        apiClient, activityPendingIntent);
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // A failed connection is only logged; the service keeps running without activity
            // updates.
            ActivityAutoStartLogger.log(ActivityRecognitionService.this, this, "onConnectionFailed");
        }
    }

    /**
     * Nothing happens unless Detect.checkApp passes, and then the shared autostart conditions must
     * return Result.OK; otherwise the reason is logged.
     */
    private void startJourneyIfConfident() {

        if(Detect.checkApp(this))
        {
            Result result = AutoStartUtils.isAutoStartConditionsReached(this, false);
            if (result != Result.OK) {
                ActivityAutoStartLogger.log(this, this, "ActivityRecognition tried to start a trip but we didn't reach autoStart conditions. " + result.getMessage());
            }
            else {
                // Starts the configured recording service with start type AUTO and stops
                // ServiceAutostart. This service is not stopped here and keeps receiving results.
                // Once ServiceRecordJourney.isRecording() reports true and on-foot monitoring is
                // off, the next start command stops it.
                Intent recordService = new Intent(this, SettingsUtils.getJourneyRecordServiceDependency(this));
                recordService.putExtra("start_type", VGDJourneyStartType.AUTO);
                startService(recordService);

                //autostart completed, stop autostart service
                stopService(new Intent(this, ServiceAutostart.class));
            }
        }
    }


    /**
     * Does not stop the recording itself. It only sends a local broadcast, and only while a
     * journey is recording with on-foot monitoring enabled.
     */
    private void stopJourneyOnFootNotify() {
        //Only send notification if ON_FOOT_MONITORING is enabled in SDK
        if (ServiceRecordJourney.isRecording() && SdkSettingUtil.getBooleanSetting(this, SdkSetting.ENABLE_ON_FOOT_MONITORING)) {
            BroadcastManager.sendLocal(
                    this,
                    new Intent("com.talvaria.android.vanguard.recording_notification_on_foot_stop")
            );
        }
    }

}

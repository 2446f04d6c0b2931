/*
 * Receives activity-recognition results, picks the most confident IN_VEHICLE or ON_FOOT activity
 * and forwards its type and confidence to ActivityRecognitionService as start-intent extras. Each
 * handled intent ends with a battery notification call, whether or not a result was found.
 */
package com.talvaria.android.vanguard.autostart.activity;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.battery.BatteryMonitor;

import java.util.Locale;

public class ActivityRecognitionIntentService extends IntentService {

    /**
     * ActivityRecognitionService.onStartCommand reads these keys back, so both sides must use the
     * same strings.
     */
    protected static final String EXTRA_DETECTED_ACTIVITY_TYPE = "extra-detected-activity-type";
    protected static final String EXTRA_DETECTED_ACTIVITY_CONFIDENCE= "extra-detected-activity-confidence";

    public ActivityRecognitionIntentService() {
        // The name is given to the IntentService worker thread that runs onHandleIntent.
        super("ServiceActivityRecognition");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DetectedActivity activity = null;
        // Because the search starts at 0 and uses a strict greater-than, an activity at 0% is
        // never chosen, and on a tie the first listed activity wins.
        int highestConfidence = 0;
        if (ActivityRecognitionResult.hasResult(intent)) {
            if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result =
                        ActivityRecognitionResult.extractResult(intent);
                for (DetectedActivity thisActivity : result.getProbableActivities()) {
                    // We are only interested in being IN_VEHICLE or ON_FOOT
                    if (thisActivity.getType() == DetectedActivity.IN_VEHICLE ||
                            thisActivity.getType() == DetectedActivity.ON_FOOT) {
                        ActivityAutoStartLogger.log(this, this, String.format(Locale.getDefault(), "Detected: %s (%d%%)", AutoStartUtils.getActivityTypeString(thisActivity.getType()), thisActivity.getConfidence()));
                        // keep the activity with the highest confidence
                        if (thisActivity.getConfidence() > highestConfidence) {
                            // Example: IN_VEHICLE at 70% and ON_FOOT at 20% forward IN_VEHICLE at
                            // 70%; other types such as STILL are never considered.
                            activity = thisActivity;
                            highestConfidence = thisActivity.getConfidence();
                        }
                    }
                }
            }
        }

        //if we are in a vehicle or on foot pass it on to ActivityRecognitionService
        if (activity != null) {
            Intent activityService = new Intent(this, ActivityRecognitionService.class);
            activityService.putExtra(EXTRA_DETECTED_ACTIVITY_TYPE, activity.getType());
            activityService.putExtra(EXTRA_DETECTED_ACTIVITY_CONFIDENCE, activity.getConfidence());
            startService(activityService);
        }

        BatteryMonitor.sendNotification(this);
    }
}

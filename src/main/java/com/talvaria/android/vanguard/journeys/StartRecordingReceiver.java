/*
 * Starts manual journey recording when it receives the ACTION_START_RECORDING broadcast, ignoring
 * null intents and every other action. It starts the record service class named by SettingsUtils
 * with a MANUAL start type. It then stops both autostart services, and stops activity recognition
 * unless on-foot monitoring is active.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.autostart.ServiceMovingAutostart;
import com.talvaria.android.vanguard.autostart.activity.ActivityRecognitionService;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class StartRecordingReceiver extends BroadcastReceiver {
    public static final String ACTION_START_RECORDING
            = "com.talvaria.android.vanguard.journeys.StartRecordingReceiver.START_RECORDING";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if(ACTION_START_RECORDING.equals(action)){
                startRecording(context);
            }
        }
    }

    private void startRecording(Context context) {
        ExternalLogger.i(context, "StartRecordingReceiver", "Start recording");
        // The service class is looked up at runtime from SettingsUtils rather than fixed here.
        Intent startJourney = new Intent(context, SettingsUtils.getJourneyRecordServiceDependency(context));
        startJourney.putExtra("start_type", VGDJourneyStartType.MANUAL);
        context.startService(startJourney);
        context.stopService(new Intent(context, ServiceAutostart.class));
        ServiceMovingAutostart.stop(context);

        // Activity recognition keeps running when on-foot monitoring is on.
        if (!RecordPulseUtils.isMonitoringOnFoot(context)){
            context.stopService(new Intent(context, ActivityRecognitionService.class));
        }
    }
}

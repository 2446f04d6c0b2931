/*
 * Receives the journey validation alarm and starts ServiceJourneyValidationNotification with
 * startWakefulService, whose wake lock keeps the device awake until that service calls
 * completeWakefulIntent for this intent.
 */
package com.talvaria.android.vanguard.alarm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talvaria.android.wunelliutilities.ExternalLogger;

public class OnJourneyValidateAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, ServiceJourneyValidationNotification.class);
        ExternalLogger.i(context, "OnJourneyValidateAlarmReceiver", "Starting ServiceJourneyValidationNotification");
        startWakefulService(context, serviceIntent);
    }
}

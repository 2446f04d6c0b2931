/*
 * Receives the processing alarm and starts ServicePerformProcessing through startWakefulService,
 * which holds a wake lock until the service passes this intent to completeWakefulIntent.
 */
package com.talvaria.android.vanguard.alarm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talvaria.android.wunelliutilities.ExternalLogger;

public class OnAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, ServicePerformProcessing.class);
        ExternalLogger.i(context, "OnAlarmReceiver", "Starting ServicePerformProcesssing");
        startWakefulService(context, serviceIntent);
    }
}

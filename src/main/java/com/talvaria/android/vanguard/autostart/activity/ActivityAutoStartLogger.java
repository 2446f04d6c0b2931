/*
 * Writes verbose autostart log lines for the activity-recognition classes through ExternalLogger,
 * each prefixed with a four-digit running call number and the reporting class name.
 */
package com.talvaria.android.vanguard.autostart.activity;

import android.content.Context;

import com.talvaria.android.wunelliutilities.ExternalLogger;

class ActivityAutoStartLogger {


    private static final String TAG = "AutoStart";
    /**
     * This counter is separate from the one in AutoStartLogger and starts at -1, so the first line
     * here is 0000.
     */
    private static int callCount = -1;

    static void log(Context context, Class interfaceClass, String message) {
        callCount++;
        ExternalLogger.v(context, TAG, String.format("%04d  %s: %s", callCount, interfaceClass.getSimpleName(), message));
    }

    static void log(Context context, Object object, String message) {
        log(context, object.getClass(), message);
    }


}

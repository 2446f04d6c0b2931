/*
 * Writes verbose autostart log lines through ExternalLogger, each prefixed with a four-digit
 * running call number and the simple name of the reporting class.
 */
package com.talvaria.android.vanguard.autostart;

import android.content.Context;

import com.talvaria.android.wunelliutilities.ExternalLogger;

class AutoStartLogger {

    private static final String TAG = "AutoStart";
    /**
     * Starts at -1 so the first logged line is numbered 0000.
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

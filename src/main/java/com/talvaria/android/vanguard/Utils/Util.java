/*
 * Two static helpers: one renders the current thread's call stack as text, and the other makes
 * sure an up-to-date security provider is in place on older Android versions before HttpUrlUtils
 * opens a connection.
 */
package com.talvaria.android.vanguard.Utils;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.security.ProviderInstaller;
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class Util {
    private final static String TAG = Util.class.getSimpleName();

    public static String dumpStack() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();

        String stackTrace = "";

        // Each frame goes on its own line, indented by four spaces.
        for (StackTraceElement ste : st) {
                stackTrace += "    " + ste + "\n";
        }

        return stackTrace;
    }


    public static boolean installSecurityProvider(final Context context){
        boolean success = true;

        // Lollipop and later skip installation. Below it, ProviderInstaller.installIfNeeded is
        // tried, and any exception is logged and makes the method return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 and plus it's no need to install security provider
            ExternalLogger.v(context, TAG, "SDK is >= 5.0, no need to install security provider");
        } else {
            try {
                ExternalLogger.d(context, TAG, "SDK < 5.0, Install security provider");
                ProviderInstaller.installIfNeeded(context);
            } catch (Exception ex) {
                ExternalLogger.e(context, TAG, "Exception when install security provider: " + ex.toString());
                return false;
            }

            ExternalLogger.d(context, TAG, "Security provider is installed successfully");
        }

        return success;
    }
}

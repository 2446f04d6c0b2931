package com.rallevio.risk.mobile.telematics.vanguardshared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The default preferences file, reloaded from disk on each call so that values written by a
 * service in another process are seen.
 */
public class MultiprocessPreferences {

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }
}

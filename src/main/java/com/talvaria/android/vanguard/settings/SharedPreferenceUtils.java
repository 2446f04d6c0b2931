/*
 * Stores two boolean flags in the app's default shared preferences under fixed keys, with a setter
 * and a getter for each. The setters use apply, which queues the disk write but updates the
 * in-memory value, so getters see it immediately. The defaults differ when nothing is stored:
 * MMCRunScene reads false and MMCRecordScene reads true.
 */
package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * This class makes it easier to set and get shared preferences
 */
public class SharedPreferenceUtils
{
    private static SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Editor getEditor(Context context)
    {
        return getPreferences(context).edit();
    }

    public static void setMMCRunScene(Context context, boolean scene)
    {
        Editor editor = getEditor(context);

        editor.putBoolean("MMCRunScene", scene);

        editor.apply();
    }
    public static boolean getMMCRunScene(Context context)
    {
        return getPreferences(context).getBoolean("MMCRunScene", false);
    }

    public static void setMMCRecordScene(Context context, boolean scene)
    {
        Editor editor = getEditor(context);

        editor.putBoolean("MMCRecordScene", scene);

        editor.apply();
    }
    public static boolean getMMCRecordScene(Context context)
    {
        // Unlike MMCRunScene, this flag defaults to true until a value has been stored.
        return getPreferences(context).getBoolean("MMCRecordScene", true);
    }
}

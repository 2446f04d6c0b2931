/*
 * Stores and reads SDK settings by string key as strings, booleans, integers or doubles. It also
 * applies settings in bulk, either from a SettingsValues set with a Context or from an array of
 * VGDConfiguration objects.
 */
package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;

public interface IVGDSettingsManager {
    void setStringForKey(String key, String value);

    String getStringForKey(String key);

    void setBooleanForKey(String key, boolean value);

    boolean getBooleanForKey(String key);

    void setIntegerForKey(String key, int value);

    int getIntegerForKey(String key);

    void setDoubleForKey(String key, double value);

    double getDoubleForKey(String key);

    void updateSettings(Context context, SettingsValues values);

    void setConfiguration(VGDConfiguration[] configurations);
}

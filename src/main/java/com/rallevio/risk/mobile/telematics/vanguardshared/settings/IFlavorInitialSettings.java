package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import android.content.ContentValues;
import android.content.Context;

/**
 * Start-up values of a build flavour: SDK settings go into sdkValues, app-only values into appValues.
 */
public interface IFlavorInitialSettings {
    void set(Context context, SettingsValues sdkValues, ContentValues appValues);
}

package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import java.util.HashMap;
import java.util.Set;

/**
 * Helper class for mapping settings to values, and use those mappings with SdkSettingUtil.
 *
 */

public class SettingsValues {
    /**
     * Putting the same setting twice keeps the last value. A null value is skipped by
     * SdkSettingUtil.update.
     */
    private HashMap<SdkSetting, Object> mValues = new HashMap<SdkSetting, Object>();

    public void put(SdkSetting setting, Object value) {
        mValues.put(setting, value);
    }

    public Object get(SdkSetting setting) {
        return mValues.get(setting);
    }

    public Set<SdkSetting> keySet() { return mValues.keySet(); }
}

/*
 * Reads and writes SDK settings by string key, handing each call to the shared settings utility
 * together with the context given at construction. The public key strings are the column names of
 * the matching SdkSetting entries, so callers pass one of them to the typed getters and setters.
 * updateSettings writes the defaults and then the caller's values, while initializeSettings writes
 * the defaults only on a first run. Both then refresh the external logger from the stored log
 * level. setConfiguration applies a batch of configuration objects one after another.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDSettingsManager;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;
import com.rallevio.risk.telematics.vanguard.sdk.settings.VGSdkDefaultSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * Reads and writes SDK settings by string key through the shared settings utility. Each key
 * constant below is the key the matching SdkSetting entry is stored under (its column name), so
 * the library reads what is set here.
 */
public class VGDSettingsManager implements IVGDSettingsManager {

    /* Setting Key store */
    public static String VGDSettingJourneyCollectionEnabled = SdkSetting.VGDSettingJourneyCollectionEnabled.getColumnName();
    /**
     * Each constant is read from SdkSetting when the class is loaded, so it matches the column
     * name the library uses for that setting.
     */
    public static String VGDSettingJourneyAutostartEnabled = SdkSetting.VGDSettingJourneyAutostartEnabled.getColumnName();
    public static String VGDSettingJourneyAutostartDistance = SdkSetting.VGDSettingJourneyAutostartDistance.getColumnName();
    public static String VGDSettingJourneyAutostartMinimumSpeed = SdkSetting.VGDSettingJourneyAutostartMinimumSpeed.getColumnName();
    public static String VGDSettingJourneyAutostopMinimumSpeed = SdkSetting.VGDSettingJourneyAutostopMinimumSpeed.getColumnName();
    public static String VGDSettingJourneyAutostopMinimumDuration = SdkSetting.VGDSettingJourneyAutostopMinimumDuration.getColumnName();
    public static String VGDSettingJourneyValidationMinimumAccuracy = SdkSetting.VGDSettingJourneyValidationMinimumAccuracy.getColumnName();
    public static String VGDSettingJourneyValidationMinimumAccuracyPercentage = SdkSetting.VGDSettingJourneyValidationMinimumAccuracyPercentage.getColumnName();
    public static String VGDSettingJourneyValidationMinimumAccuracyGroup = SdkSetting.VGDSettingJourneyValidationMinimumAccuracyGroup.getColumnName();
    public static String VGDSettingJourneyValidationMinimumDistance = SdkSetting.VGDSettingJourneyValidationMinimumDistance.getColumnName();
    public static String VGDSettingJourneyValidationMinimumDuration = SdkSetting.VGDSettingJourneyValidationMinimumDuration.getColumnName();
    public static String VGDSettingJourneyValidationMinimumSpeed = SdkSetting.VGDSettingJourneyValidationMinimumSpeed.getColumnName();
    public static String VGDSettingJourneyValidationMinimumLocationCount = SdkSetting.VGDSettingJourneyValidationMinimumLocationCount.getColumnName();
    public static String VGDSettingsCrashEventThreshold = SdkSetting.VGDSettingsCrashEventThreshold.getColumnName();
    public static String VGDSettingsCrashEventDelayDuration = SdkSetting.VGDSettingsCrashEventDelayDuration.getColumnName();
    public static String VGDSettingsCrashEventCancelDistance = SdkSetting.VGDSettingsCrashEventCancelDistance.getColumnName();
    public static String VGDSettingsDebugLogLevel = SdkSetting.VGDSettingsDebugLogLevel.getColumnName();
    public static String VGDSettingsAutostartDisabledOnWifi = SdkSetting.VGDSettingsAutostartDisabledOnWifi.getColumnName();
    public static String VGDSettingsRecordingBatteryMonitorEnabled = SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled.getColumnName();
    public static String VGDSettingsRecordingBatteryMonitorThreshold = SdkSetting.VGDSettingsRecordingBatteryMonitorThreshold.getColumnName();
    public static String VGDSettingsMapsDisabledOnRoaming = SdkSetting.VGDSettingsMapsDisabledOnRoaming.getColumnName();
    public static String VGDSettingsUploadDisabledOnRoaming = SdkSetting.VGDSettingsUploadDisabledOnRoaming.getColumnName();

    /**
     * Held for the life of the manager and passed to every typed getter and setter below.
     */
    private final Context context;

    public VGDSettingsManager(final Context context){
        this.context = context;
    }

    @Override
    public void setStringForKey(String key, String value) {
        // Each typed setter and getter pair passes the held context and the key straight to
        // SdkSettingUtil, with no checks or conversion here.
        SdkSettingUtil.setStringSetting(context, key, value);
    }

    @Override
    public String getStringForKey(String key) {
        // Any key string is passed through unchanged, so a key outside the constants above reaches
        // the utility as it is.
        return SdkSettingUtil.getStringSetting(context, key);
    }

    @Override
    public void setBooleanForKey(String key, boolean value) {
        SdkSettingUtil.setBooleanSetting(context, key, value);
    }

    @Override
    public boolean getBooleanForKey(String key) {
        return SdkSettingUtil.getBooleanSetting(context, key);
    }

    @Override
    public void setIntegerForKey(String key, int value) {
        SdkSettingUtil.setIntegerSetting(context, key, value);
    }

    @Override
    public int getIntegerForKey(String key) {
        return SdkSettingUtil.getIntegerSetting(context, key);
    }

    @Override
    public void setDoubleForKey(String key, double value) {
        SdkSettingUtil.setDoubleSetting(context, key, value);
    }

    @Override
    public double getDoubleForKey(String key) {
        return SdkSettingUtil.getDoubleSetting(context, key);
    }

    /**
     * Reset SDK settings to default values, then apply the given values
     */
    @Override
    public void updateSettings(Context context, SettingsValues values) {
        // This method uses the context passed to it, not the held one. Defaults are written first,
        // so where the given values set a key, they override the default.
        VGSdkDefaultSettings.set(context, null);
        // Any key that the given values do not set keeps the default written just before.
        SdkSettingUtil.update(context, values);

        // Runs after the settings are written, so the logger takes the log level that was just
        // stored.
        ExternalLogger.setLogLevel(SettingsUtils.getLogLevel(context));
        ExternalLogger.updateSettings(context);
    }

  /**
   * Static, so it can run before any manager exists. The INITIALIZED_CLIENT_SETTINGS flag decides
   * whether defaults are written.
   */
  public static void initializeSettings(Context context) {
    // Apply the default settings only if the client settings have not been initialised yet
      if (!SdkSettingUtil.getBooleanSetting(context, SdkSetting.INITIALIZED_CLIENT_SETTINGS)) {
          // Reached only when the flag reads false, so stored client settings are not replaced by
          // defaults on later runs.
          VGSdkDefaultSettings.set(context, null);
      }

    // Runs whether or not defaults were written, so the logger follows the stored level in both
    // cases.
    ExternalLogger.setLogLevel(SettingsUtils.getLogLevel(context));
    ExternalLogger.updateSettings(context);
  }

    /**
     * Apply each of the given configurations
     * @param configurations The configurations to apply
     */
    @Override
    public void setConfiguration(VGDConfiguration[] configurations) {
        // Configurations are applied in array order, and an empty array changes nothing. A null
        // array throws NullPointerException in the for-each loop.
        for (VGDConfiguration configuration: configurations) {
            // Each configuration writes its own value; the manager's context is not passed to it.
            configuration.set();
        }
    }
}

/*
 * Abstract Application base that sets up the SDK when the process starts. It installs the crash
 * handler and sets the log level. When the app version has changed, it reconciles stored settings
 * using the two abstract hooks that subclasses supply. It then starts Bluetooth scanning if the
 * adapter is on, refreshes autostart, checks for OAuth migration when enabled, and reports a
 * version change through a device update. The static context is assigned early in onCreate and
 * read later by checkAppVersionUpdate.
 */
package com.talvaria.android.vanguard;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.autostart.bluetooth.BTScannerService;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.logging.VANGUARDUncaughtExceptionHandler;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.OAuthMigrationManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

public abstract class VANGUARD extends MultiDexApplication {

    private String logTag = VANGUARD.class.getSimpleName();

    /**
     * This stays null until onCreate assigns the application context, so code that reads it
     * earlier gets null.
     */
    public static Context context;

    /**
     * The string which is used to track the app version number
     */
    public static String APP_VERSION_UPDATE_CHECK = "APP_VERSION_UPDATE_CHECK";

    @Override
    public void onCreate() {
        // Setup error handler to catch uncaught exceptions
        initialiseCrashReportingIfRequired(this, false);

        // The crash handler is installed before this, so failures in the rest of onCreate,
        // including super.onCreate, reach it.
        context = getApplicationContext();

        //set log level
        ExternalLogger.setLogLevel(SettingsUtils.getLogLevel(this));

        super.onCreate();

        //initialise settings
        String libVersion = "";
        //SDK Version Update
        try {
            // If the lookup throws or returns a blank name, the fixed string from libVersion() is
            // used instead.
            libVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException nnfe){
            ExternalLogger.w(this, "Not able to get version name.");
        }

        if(StringUtils.isNullOrWhiteSpace(libVersion))
        {
            libVersion = VANGUARD.libVersion();
        }

        // This block runs only when the stored APP_VERSION differs, for example on the first
        // launch after an upgrade. Otherwise the subclass settings hooks are not called at all.
        if (!SdkSettingUtil.match(context,SdkSetting.APP_VERSION,libVersion))
        {
            ExternalLogger.v(this, "VANGUARD", "Performing Settings DB procedures for version:" + libVersion);
            final SettingsValues sv = new SettingsValues();
            final SettingsValues sv_critical = new SettingsValues();
            final ContentValues cv = new ContentValues();
            // Both hooks write into the same ContentValues, so cv collects entries from both and
            // is applied in a single update after the two SettingsValues.
            defaultSettings(sv, cv);
            requiredSettings(sv_critical, cv);
            // Defaults overwrite only values still equal to the default, so values already changed
            // are kept; required settings are applied unconditionally.
            SdkSettingUtil.updateIfEqualsToDefault(this, sv);
            SdkSettingUtil.update(this, sv_critical);
            SdkSettingUtil.update(this, cv);
            SdkSettingUtil.validateMustOverrideSettings(this);
            // The version is stored last, so if an earlier step throws, the whole block runs again
            // on the next launch.
            SdkSettingUtil.setStringSetting(context, SdkSetting.APP_VERSION,libVersion);

        }

        ExternalLogger.updateSettings(this); // update logger in case log settings have changed
        ExternalLogger.v(this, "VANGUARD", "Application Created");


        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on devices without Bluetooth, and the scanner starts only
        // when the adapter is also enabled.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Intent serviceIntent = new Intent(this, BTScannerService.class);
            startService(serviceIntent);
        }

        AutoStartUtils.refreshAutoStart(this);

        if (SdkSettingUtil.getBooleanSetting(this, SdkSetting.ENABLE_OAUTH2)) {
            OAuthMigrationManager.getInstance(this).checkMigration();
        }

        checkAppVersionUpdate();
    }

    /**
     * Initialise Crash Reporting
     */
    public static void initialiseCrashReportingIfRequired(Context context, boolean useSilentCrashing) {

            // This replaces the process-wide default handler, so each call overrides the previous
            // one.
            Thread.setDefaultUncaughtExceptionHandler(
                    new VANGUARDUncaughtExceptionHandler(context, useSilentCrashing));
    }

    /**
     * Check if the device has been updated since the last time the SDK was run.
     * If so, call the device update API with the new version name
     */
    private void checkAppVersionUpdate() {
        try {
            final SharedPreferences sharedPreferences = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            final String cachedAppVersionName = sharedPreferences.getString(APP_VERSION_UPDATE_CHECK, "");
            final String latestAppVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // The cached value defaults to an empty string, so on the first check it differs from
            // any non-empty version name and this branch runs.
            if(!cachedAppVersionName.equals(latestAppVersionName)) {
                // With no active user there is nothing to report, so the version is recorded at
                // once.
                if(UserUtils.getActiveUser(context) == null) {
                    //no active user: just record the current version
                    sharedPreferences.edit().putString(APP_VERSION_UPDATE_CHECK, latestAppVersionName).commit();
                } else {
                    ExternalLogger.i(context, logTag, "Update process | AsyncTaskUpdateDevice");
                    new AsyncTaskUpdateDevice(this, new AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener() {
                        @Override
                        public void onDeviceCreated(String message) {
                            // The version is saved only on success; the failure callback saves
                            // nothing, so the update is tried again on the next launch.
                            sharedPreferences.edit().putString(APP_VERSION_UPDATE_CHECK, latestAppVersionName).commit();
                            ExternalLogger.i(context, logTag, "Update process | AsyncTaskUpdateDevice - Device created");
                        }

                        @Override
                        public void onDeviceCreationFailed(int httpStatusCode, String message) {

                        }
                    }).execute();

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExternalLogger.e(context, logTag, "Exception retrieving shared preferences");
            e.printStackTrace();
        }
    }

    /**
     * These hooks are called only from the version-change block in onCreate.
     */
    public abstract void defaultSettings(SettingsValues sv, ContentValues cv);
    public abstract void requiredSettings(SettingsValues sv, ContentValues cv);
    public static String libVersion() {
        // This fixed string is the fallback used when the package version name cannot be read.
        return "25.1.13.0.1945";
    }
}

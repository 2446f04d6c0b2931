/*
 * Looks up the preference key strings from string resources once, when constructed, and keeps them
 * as final fields plus an array holding all seventeen. SettingsSharedPreferences compares incoming
 * keys against these fields to decide which SettingsUtils value to read or write. A key routes
 * only if it equals the resource string exactly.
 */
package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.content.res.Resources;

import com.talvaria.android.vanguard.R;

public class Keys
{
    final String useMobileData;
    final String wifiOnlyUpload;
    final String useAutostart;
    final String dontAutostartOnWifi;
    final String useBluetoothAutostart;
    final String autostartDevice;
    final String units;
    final String sendLogs;
    final String deleteLogs;
    final String version;
    final String currentUser;
    public final String PREF_TELEMATICS_DEVICE_CONNECT;
    public final String PREF_TELEMATICS_DEVICE_DETAILS;
    final String logout;
    public final String PREF_EULA;
    public final String PREF_PRIVACY;
    public final String PREF_ACKNOWLEDGMENTS;
    
    /**
     * Holds the same seventeen strings as the fields, in declaration order. A key added as a field
     * must also be added here to appear in getAllKeys.
     */
    final String[] allKeys;

    protected Keys(Context context)
    {
        // Each string is resolved against the given context's resources, so the values are fixed
        // for the life of this instance.
        Resources res = context.getResources();
        
        useMobileData = res.getString(R.string.setting_data_use_mobile_data);
        wifiOnlyUpload = res.getString(R.string.setting_data_wifi_only_upload);
        useAutostart = res.getString(R.string.setting_autostart_use_autostart);
        dontAutostartOnWifi = res.getString(R.string.setting_autostart_dont_start_on_wifi);
        useBluetoothAutostart = res.getString(R.string.setting_autostart_use_bluetooth);
        autostartDevice = res.getString(R.string.setting_autostart_device);
        units = res.getString(R.string.setting_general_units);
        sendLogs = res.getString(R.string.setting_general_send_logs);
        deleteLogs = res.getString(R.string.setting_general_delete_logs);
        version = res.getString(R.string.setting_version);
        currentUser = res.getString(R.string.setting_current_user);
        PREF_TELEMATICS_DEVICE_CONNECT = res.getString(R.string.setting_telematics_device_connect);
        PREF_TELEMATICS_DEVICE_DETAILS = res.getString(R.string.setting_telematics_device_details);
        logout = res.getString(R.string.setting_general_logout);
        PREF_EULA = res.getString(R.string.setting_about_eula);
        PREF_PRIVACY = res.getString(R.string.setting_about_privacy);
        PREF_ACKNOWLEDGMENTS = res.getString(R.string.setting_about_acknowledgments);

        allKeys = new String[]
                { useMobileData, wifiOnlyUpload, useAutostart, dontAutostartOnWifi, useBluetoothAutostart, 
                    autostartDevice, units, sendLogs, deleteLogs, version, currentUser, PREF_TELEMATICS_DEVICE_CONNECT, PREF_TELEMATICS_DEVICE_DETAILS,
                    logout, PREF_EULA, PREF_PRIVACY, PREF_ACKNOWLEDGMENTS};
    }

    /**
     * Returns the internal array itself, not a copy, so a caller writing into it changes what
     * every later call sees.
     */
    public String[] getAllKeys()
    {
        return allKeys;
    }
}

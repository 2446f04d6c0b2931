/*
 * Presents SettingsUtils as a SharedPreferences object that also serves as its own editor, routing
 * each call by comparing the key with the strings in Keys. Only the autostart device, a string,
 * and six boolean keys are backed. Every other key or type reads back its default and ignores
 * writes. Writes reach SettingsUtils immediately, so commit and apply have nothing left to do. A
 * single listener is held weakly and is told of every putString and putBoolean call.
 */
package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

class SettingsSharedPreferences implements SharedPreferences, SharedPreferences.Editor
{
    /**
     * Held weakly, so the listener stops being called once nothing else references it. Only one is
     * kept, and a new registration replaces the old one.
     */
    private WeakReference<OnSharedPreferenceChangeListener> listenerRef;
    private Context context;
    private Keys keys;

    protected SettingsSharedPreferences(Context context, Keys keys)
    {
        this.context = context;
        this.keys = keys;
    }

    @Override
    public Map<String, ?> getAll()
    {
        return null;
    }

    @Override
    public String getString(String key, String defValue)
    {
        String value = null;

        // Only the autostart device key has a string backing; any other key, or a null stored
        // address, yields defValue.
        if (key.equals(keys.autostartDevice))
            value = SettingsUtils.getBTAutostartDeviceAddress(context);

        return value != null ? value : defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        return defValues;
    }

    @Override
    public int getInt(String key, int defValue)
    {
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue)
    {
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue)
    {
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        boolean value = defValue;

        // Six keys map to SettingsUtils getters and any other key returns defValue. For example,
        // getBoolean(keys.sendLogs, true) returns true.
        if (key.equals(keys.useMobileData))
            value = SettingsUtils.getMapsUseMobileData(context);
        else if (key.equals(keys.wifiOnlyUpload))
            value = SettingsUtils.getJourneyUploadUseWifiOnly(context);
        else if (key.equals(keys.useAutostart))
            value = SettingsUtils.getUseAutostart(context);
        else if (key.equals(keys.dontAutostartOnWifi))
            value = SettingsUtils.getDisableAutoStartOnWifi(context);
        else if (key.equals(keys.useBluetoothAutostart))
            value = SettingsUtils.getUseBTAutostart(context);
        else if (key.equals(keys.units))
            value = SettingsUtils.getShowImperial(context);

        return value;
    }

    @Override
    public boolean contains(String key)
    {
        // Reports every key as present, whether it is backed or not.
        return true;
    }

    @Override
    public Editor edit()
    {
        // Puts write straight through to SettingsUtils, so changes take effect before commit or
        // apply is called.
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        this.listenerRef = new WeakReference<OnSharedPreferenceChangeListener>(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        // Clears the registration whatever listener is passed, since only one is ever held.
        this.listenerRef = null;
    }

    @Override
    public Editor putString(String key, String value)
    {
        if (key.equals(keys.autostartDevice))
            SettingsUtils.setBTAutostartDeviceAddress(context, value);

        // The listener hears about every putString call, including keys that were not stored.
        notifyListener(key);

        return this;
    }

    @Override
    public Editor putStringSet(String key, Set<String> values)
    {
        return this;
    }

    @Override
    public Editor putInt(String key, int value)
    {
        return this;
    }

    @Override
    public Editor putLong(String key, long value)
    {
        return this;
    }

    @Override
    public Editor putFloat(String key, float value)
    {
        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value)
    {
        if (key.equals(keys.useMobileData))
            SettingsUtils.setMapsUseMobileData(context, value);
        else if (key.equals(keys.wifiOnlyUpload))
            SettingsUtils.setJourneyUploadUseWifiOnly(context, value);
        else if (key.equals(keys.useAutostart))
            SettingsUtils.setUseAutostart(context, value);
        else if (key.equals(keys.dontAutostartOnWifi))
            SettingsUtils.setDisableAutoStartOnWifi(context, value);
        else if (key.equals(keys.useBluetoothAutostart))
            SettingsUtils.setUseBTAutostart(context, value);
        else if (key.equals(keys.units))
            SettingsUtils.setShowImperial(context, value);

        // Called for unbacked keys too, even though their values were ignored.
        notifyListener(key);

        return this;
    }

    @Override
    public Editor remove(String key)
    {
        return this;
    }

    @Override
    public Editor clear()
    {
        return this;
    }

    @Override
    public boolean commit()
    {
        // Always reports success, because nothing is buffered for writing.
        return true;
    }

    @Override
    public void apply()
    {
    }

    /**
     * Does nothing if no listener is registered or the weakly held one has been collected. This
     * object is passed as the changed preferences.
     */
    private void notifyListener(String key)
    {
        if(listenerRef != null)
        {
            OnSharedPreferenceChangeListener listener = listenerRef.get();
            if(listener != null)
                listener.onSharedPreferenceChanged(this, key);
        }
    }
}

/*
 * Reads and writes the app's persisted settings through SdkSettingUtil, with each value keyed by
 * an SdkSetting constant and exposed as a typed static getter or setter. The class holds no state
 * of its own, so every call goes back to the shared settings store with the given Context and sees
 * the latest write. Several setters do more than store a value: some also set a companion
 * "_USER_SET" flag, and some call AutoStartUtils.refreshAutoStart afterwards so autostart
 * behaviour follows the change. A few methods take their values from elsewhere: the device locale,
 * the active user, or a class loaded by name. toMap merges the stored settings and user details
 * into one string map.
 */
package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.util.Pair;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.StringMap;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Map;

/**
 * Deprecation warnings are suppressed for the whole class, which also covers the boxed Float
 * constructor used in getMaximumJourneySpeedMs.
 */
@SuppressWarnings( "deprecation" )
public class SettingsUtils
{
	/**
	 * Reads the stored first-run flag as is; this class never clears or sets it except through
	 * setIsFirstRun.
	 */
	public static boolean getIsFirstRun(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.FIRST_RUN);
	}
	
	public static void setIsFirstRun(Context context, boolean val)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.FIRST_RUN, val);
	}
	
	/**
	 * Only a NullPointerException from the settings read is caught and sends the caller to the
	 * locale fallback; any other exception from SdkSettingUtil reaches the caller.
	 */
	public static boolean getShowImperial(Context context)
	{
		boolean useImperial = false;
		
		try
		{
			useImperial = SdkSettingUtil.getBooleanSetting(context, SdkSetting.SHOW_IMPERIAL);
		}
		catch(NullPointerException e)
		{
			ExternalLogger.ex(context, "SettingsUtils", "Exception checking units, defaulting to locale default", e);
			
			// The locale-derived value is returned but not written back, so the next call reads
			// the store again and may take this fallback again.
			useImperial = getUnitsFromLocale();
		}
		
		return useImperial;
	}
	
	public static void setShowImperial(Context context, boolean value)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.SHOW_IMPERIAL, value);
	}
	
	/**
	 * Needs no Context and reads no stored setting; the answer comes only from the default
	 * Locale's country code, compared case-sensitively against a fixed list.
	 */
	public static boolean getUnitsFromLocale()
	{
		boolean useImperial = false;
		
		// getCountry returns an empty string when the default locale has no country, and that
		// matches none of the codes, so the result is metric (false).
		String country = java.util.Locale.getDefault().getCountry();
		
		// Example: a default locale of en_US gives "US", which is in the list, so the method
		// returns true; de_DE gives "DE", which is not, so it returns false.
		if(country.equals("GB") || country.equals("US") || country.equals("AS") || country.equals("BS") || country.equals("BZ") ||
		   country.equals("VG") || country.equals("KY") || country.equals("DM") || country.equals("FK") || country.equals("GD") ||
		   country.equals("GU") || country.equals("BU") || country.equals("MP") || country.equals("WS") || country.equals("LC") ||
		   country.equals("VC") || country.equals("SH") || country.equals("KN") || country.equals("TC") || country.equals("VI"))
		{
			useImperial = true;
		}
		
		return useImperial;
	}
	
	/**
	 * Overwrites SHOW_IMPERIAL with the locale's answer, even if the user set it before, and
	 * leaves any user-set flag untouched because it calls setShowImperial rather than a
	 * user-facing path.
	 */
	public static void setUnitsBasedOnLocale(Context context)
	{
		setShowImperial(context, getUnitsFromLocale());
	}
	
	public static boolean getUseMaps(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_MAPS);
	}
	
	/**
	 * The value and its USE_MAPS_USER_SET companion are written as two separate calls, so the pair
	 * is not updated atomically.
	 */
	public static void setUseMaps(Context context, boolean useMaps)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_MAPS, useMaps);
		// USE_MAPS_USER_SET becomes true whether maps were switched on or off, which records that
		// a choice was made, not what it was.
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_MAPS_USER_SET, true);
	}

	public static boolean getMapsUseMobileData(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.MAPS_USE_MOBILE_DATA);
	}
	
	public static void setMapsUseMobileData(Context context, boolean useMobileData)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.MAPS_USE_MOBILE_DATA, useMobileData);
		// As with maps, the _USER_SET companion is set to true for either value, marking
		// mobile-data use for maps as chosen by the user.
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.MAPS_USE_MOBILE_DATA_USER_SET, true);		
	}
	
	public static boolean getJourneyUploadUseWifiOnly(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY);
	}
	
	public static void setJourneyUploadUseWifiOnly(Context context, boolean useWifi)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY, useWifi);
		// Marks the Wi-Fi-only upload choice as user-set, for both true and false.
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET, true);
	}
	
	public static long getLastProcessTime(Context context)
	{
		return SdkSettingUtil.getLongSetting(context, SdkSetting.BULK_PROCESS_LAST_ATTEMPT_TIME);
	}
	
	/**
	 * Takes no value from the caller and stores the current wall-clock time in milliseconds, so
	 * calling it stamps the attempt as happening now.
	 */
	public static void setLastProcessTime(Context context)
	{
		SdkSettingUtil.setLongSetting(context, SdkSetting.BULK_PROCESS_LAST_ATTEMPT_TIME, System.currentTimeMillis());
	}
	
	/**
	 * Reads the interval with no unit conversion; this class neither compares it with
	 * getLastProcessTime nor checks its range.
	 */
	public static int getProcessInterval(Context context)
	{
		return SdkSettingUtil.getIntegerSetting(context, SdkSetting.BULK_PROCESS_ATTEMPT_INTERVAL);
	}
	
	public static void setProcessInterval(Context context, int time)
	{
		SdkSettingUtil.setIntegerSetting(context, SdkSetting.BULK_PROCESS_ATTEMPT_INTERVAL, time);
	}
	
	public static boolean getUseAutostart(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_AUTOSTART);
	}

	/**
	 * Both settings are written before the autostart refresh runs, so the refresh sees the new
	 * value and the user-set flag together.
	 */
	public static void setUseAutostart(Context context, boolean value)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_AUTOSTART, value);
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_AUTOSTART_USER_SET, true);
		
		// Without this call a changed autostart preference would only be stored and not applied
		// straight away.
		AutoStartUtils.refreshAutoStart(context);
	}
	
	public static boolean getUseBTAutostart(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_BLUETOOTH_AUTOSTART);
	}
	
	/**
	 * Same order as setUseAutostart: value, then user-set flag, then refresh, here for the
	 * Bluetooth autostart option.
	 */
	public static void setUseBTAutostart(Context context, boolean value)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_BLUETOOTH_AUTOSTART, value);
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_BLUETOOTH_AUTOSTART_USER_SET, true);
		
		AutoStartUtils.refreshAutoStart(context);
	}
	
	public static String getBTAutostartDeviceFriendlyName(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME);
	}
	
	/**
	 * Unlike setBTAutostartDeviceAddress, this setter does not refresh autostart, so changing only
	 * the friendly name has no effect until some other change triggers a refresh.
	 */
	public static void setBTAutostartDeviceFriendlyName(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME, value);
	}
	
	public static String getBTAutostartDeviceAddress(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_ADDRESS);
	}
	
	/**
	 * Storing the device address refreshes autostart right away; when both name and address are
	 * updated, setting the name first means the refresh runs after both are stored.
	 */
	public static void setBTAutostartDeviceAddress(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_ADDRESS, value);
		
		AutoStartUtils.refreshAutoStart(context);
	}
	
	public static String getCountryCode(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.COUNTRY_CODE);
	}
	
	public static void setCountryCode(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.COUNTRY_CODE, value);
	}
	
	/**
	 * The trailing slash is stripped on read, not on write, so the stored value keeps whatever the
	 * caller passed to setServiceBaseUrl.
	 */
	public static String getServiceBaseUrl(Context context)
	{
		return StringUtils.removeTrailingSlash(SdkSettingUtil.getStringSetting(context, SdkSetting.BASE_SERVICE_URL));
	}
	
	public static void setServiceBaseUrl(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.BASE_SERVICE_URL, value);
	}
	
	public static String getVersionCode(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.VERSION_CODE);
	}
	
	public static void setVersionCode(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.VERSION_CODE, value);
	}
	
	public static boolean getHasFailedJourneys(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.HAS_FAILED_JOURNEYS);
	}
	
	public static void setHasFailedJourneys(Context context, boolean value)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.HAS_FAILED_JOURNEYS, value);
	}
	
	/**
	 * This key has no user-set companion; the setter below only stores the value and refreshes
	 * autostart.
	 */
	public static boolean getDisableAutoStartOnWifi(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingsAutostartDisabledOnWifi);
	}
	
	public static void setDisableAutoStartOnWifi(Context context, boolean value)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.VGDSettingsAutostartDisabledOnWifi, value);
		
		AutoStartUtils.refreshAutoStart(context);
	}
	
	public static int getLoggingLevel(Context context)
	{
		return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingsDebugLogLevel);
	}
	
	/**
	 * Persists the level first, then pushes it into ExternalLogger's level and asks it to reload
	 * its settings, so logging changes take effect without waiting for a restart.
	 */
	public static void setLoggingLevel(Context context, int value)
	{
		SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingsDebugLogLevel, value);
		
		ExternalLogger.setLogLevel(value);
		ExternalLogger.updateSettings(context);
	}
	
	public static boolean getHTMLUpToDate(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.HTML_UP_TO_DATE);
	}
	
	public static void setHTMLUpToDate(Context context, boolean value)
	{
		SdkSettingUtil.setBooleanSetting(context, SdkSetting.HTML_UP_TO_DATE, value);
	}
	
    /**
     * Returns the stored minimum autostart speed as a double, with no conversion applied.
     */
    public static double getAutostartSpeedMS(Context context)
    {
        return SdkSettingUtil.getDoubleSetting(context, SdkSetting.VGDSettingJourneyAutostartMinimumSpeed);
    }
    
    /**
     * Takes the speed as an int and writes it with setIntegerSetting under the same key the getter
     * above reads.
     */
    public static void setAutostartSpeedMS(Context context, int value)
    {
        SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingJourneyAutostartMinimumSpeed, value);
    }
    
    public static int getAutostartDistanceMeters(Context context)
    {
        return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyAutostartDistance);
    }
    
    public static void setAutostartDistanceMeters(Context context, int value)
    {
        SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingJourneyAutostartDistance, value);
    }
    
    /**
     * Getter and setter here both use double values for the autostop speed key.
     */
    public static double getAutostopSpeedMS(Context context)
    {
        return SdkSettingUtil.getDoubleSetting(context, SdkSetting.VGDSettingJourneyAutostopMinimumSpeed);
    }
    
    public static void setAutostopSpeedMS(Context context, double value)
    {
        SdkSettingUtil.setDoubleSetting(context, SdkSetting.VGDSettingJourneyAutostopMinimumSpeed, value);
    }
    
    public static int getAutostopTimeSeconds(Context context)
    {
        return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyAutostopMinimumDuration);
    }
    
    public static void setAutostopTimeSeconds(Context context, int value)
    {
        SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingJourneyAutostopMinimumDuration, value);
    }
    
	public static boolean getClientShouldRefreshAfterJourney(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.CLIENT_SHOULD_REFRESH_AFTER_JOURNEY);
	}
    
    public static void setClientShouldRefreshAfterJourney(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.CLIENT_SHOULD_REFRESH_AFTER_JOURNEY, value);
    }
    
    /**
     * Reads the deceleration threshold from the VGDSettingsCrashEventThreshold key; the two
     * methods below use the matching delay and cancel-distance keys.
     */
    public static double getDecelEventThreshold(Context context)
    {
        return SdkSettingUtil.getDoubleSetting(context, SdkSetting.VGDSettingsCrashEventThreshold);
    }
    
    public static void setDecelEventThreshold(Context context, double value)
    {
        SdkSettingUtil.setDoubleSetting(context, SdkSetting.VGDSettingsCrashEventThreshold, value);
    }
    
    public static int getDecelEventIdleTime(Context context)
    {
        return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingsCrashEventDelayDuration);
    }
    
    public static void setDecelEventIdleTime(Context context, int value)
    {
        SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingsCrashEventDelayDuration, value);
    }
    
    public static int getDecelEventDistance(Context context)
    {
        return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingsCrashEventCancelDistance);
    }
    
    public static void setDecelEventDistance(Context context, int value)
    {
        SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingsCrashEventCancelDistance, value);
    }
    
    /**
     * Only getters exist in this class for the two g-force thresholds, so they are set elsewhere,
     * such as by a settings sync.
     */
    public static double getDeviceGForceThreshold(Context context)
    {    	
    	return SdkSettingUtil.getDoubleSetting(context, SdkSetting.GFORCE_THRESHOLD_12V_DEVICE);
    }
    
    public static double getVanguardGForceThreshold(Context context)
    {   	
    	return SdkSettingUtil.getDoubleSetting(context, SdkSetting.GFORCE_THRESHOLD_VANGUARD);
    }

    /**
     * The badge definition timestamp is stored as given; this class neither produces nor compares
     * it.
     */
    public static long getBadgeDefinitionTimestamp(Context context)
    {
    	return SdkSettingUtil.getLongSetting(context, SdkSetting.BADGE_DEFINITION_TIMESTAMP);    	
    }
    
    public static void setBadgeDefinitionTimestamp(Context context, long value)
    {
    	SdkSettingUtil.setLongSetting(context, SdkSetting.BADGE_DEFINITION_TIMESTAMP, value);
    }
    
	/**
	 * Writes DASHBOARD_URL, the same key that setOpenDashboardURL writes.
	 */
	public static void setDashboardURL(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.DASHBOARD_URL, value);
	}
	
    public static String getDashboardURL(Context context)
    {
    	return StringUtils.removeTrailingSlash(SdkSettingUtil.getStringSetting(context, SdkSetting.DASHBOARD_URL));
    }
    
	/**
	 * Shares DASHBOARD_URL with setDashboardURL, so writing either one changes what both
	 * getDashboardURL and getOpenDashboardURL return.
	 */
	public static void setOpenDashboardURL(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.DASHBOARD_URL, value);
	}
	
    /**
     * Reads the same key as getDashboardURL and strips its trailing slash the same way, so both
     * getters always return the same string.
     */
    public static String getOpenDashboardURL(Context context)
    {
    	return StringUtils.removeTrailingSlash(SdkSettingUtil.getStringSetting(context, SdkSetting.DASHBOARD_URL));
    }
    
	public static void setDashboardAuthenticationURL(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.DASHBOARD_AUTH_URL, value);
	}
	
    /**
     * The stored value is returned with any trailing slash removed; the setter stores it
     * unchanged.
     */
    public static String getDashboardAuthenticationURL(Context context)
    {
    	return StringUtils.removeTrailingSlash(SdkSettingUtil.getStringSetting(context, SdkSetting.DASHBOARD_AUTH_URL));
    }
    
	public static void setAuthenticationURL(Context context, String value)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.AUTH_URL, value);
	}
	
    /**
     * Like the other URL getters, strips a trailing slash on read only.
     */
    public static String getAuthenticationURL(Context context)
    {
    	return StringUtils.removeTrailingSlash(SdkSettingUtil.getStringSetting(context, SdkSetting.AUTH_URL));
    }
    
    public static void setEnvironmentName(Context context, String value)
    {
    	SdkSettingUtil.setStringSetting(context, SdkSetting.ENVIRONMENT_NAME, value);
    }
    
    public static String getEnvironmentName(Context context)
    {
    	return SdkSettingUtil.getStringSetting(context, SdkSetting.ENVIRONMENT_NAME);
    }
    
    /**
     * Stores the inverse of the argument, because the key records whether collection is enabled;
     * passing true writes false.
     */
    public static void setRecordingDisabled(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.VGDSettingJourneyCollectionEnabled, !value);
    }
    
    /**
     * True when either collection is off or VGDEnableRecording is false.
     * setRecordingDisabled(false) writes only the first key, so this can still return true
     * afterwards. Example: collection enabled true and VGDEnableRecording false gives !true ||
     * !false = true.
     */
    public static boolean getRecordingDisabled(Context context)
    {
    	return (!SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingJourneyCollectionEnabled) || !SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDEnableRecording));
    }
    
    public static void setUseBatteryMonitoring(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled, value);
    }
    
    public static boolean getUseBatteryMonitoring(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled);
    }
    
    /**
     * Stores the integer threshold with no range check; the monitoring on/off switch is the
     * separate key above.
     */
    public static void setBatteryMonitoringThreshold(Context context, int value)
    {
    	SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingsRecordingBatteryMonitorThreshold, value);
    }
    
    public static int getBatteryMonitoringThreshold(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingsRecordingBatteryMonitorThreshold);
    }
    
    public static boolean getAppVerificationEnabled(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_APP_VERIFICATION);
    }
    
    public static void setAppVerificationEnabled(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_APP_VERIFICATION, value);
    }
    
    public static boolean getLogHttpConversationEnabled(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_HTTP_LOGGING);
    }
    
    public static void setLogHttpConversationEnabled(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_HTTP_LOGGING, value);
    }
    
    /**
     * Returns null when HTTP logging is off, so callers must check for null before using the
     * logger; when it is on, each call creates a new HTTPLogger.
     */
    public static HTTPLogger getHttpLogger(Context context)
    {
    	HTTPLogger httpLogger = null;
    	
    	if(getLogHttpConversationEnabled(context))
    	{
    		httpLogger = new HTTPLogger(context);
    	}
    	
    	return httpLogger;
    }
    
    /**
     * Read and written as a plain flag; this class does not change it when the Bluetooth autostart
     * device changes.
     */
    public static boolean getIsBluetoothTetheredDeviceLinked(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.IS_DEVICE_LINKED);
    }
    
    public static void setIsBluetoothTetheredDeviceLinked(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.IS_DEVICE_LINKED, value);
    }
    
    /**
     * Only stores the flag; choosing a file format from it is left to the callers.
     */
    public static boolean getUseV4FileFormat(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_V4_FILE_FORMAT);
    }

    public static void setUseV4FileFormat(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_V4_FILE_FORMAT, value);
    }
    
    public static boolean getUseBluetoothPeripheralFeature(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_BLUETOOTH_DEVICE);
    }

    public static void setUseBluetoothPeripheralFeature(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_BLUETOOTH_DEVICE, value);
    }
    
    /**
     * Read-only here; no setter for the autostop accuracy exists in this class.
     */
    public static int getAutostopMinAccuracy(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.AUTOSTOP_MIN_ACCURACY);
    }
    
    /**
     * Reads the active user each time. With no active user it returns a pair of empty strings
     * rather than null, so callers must treat empty values as "no credentials". Otherwise the
     * first element is the user token and the second the access GUID.
     */
    public static Pair<String, String> getServiceCredentials(Context context)
    {
		UserDataObject userDataObject = UserUtils.getActiveUser(context);

    	if(userDataObject == null)
    	{
    		return new Pair<String, String>("", "");
    	}
    	else
    	{
    		return new Pair<String, String>(userDataObject.getUserToken(), userDataObject.getAccessGuid());
    	}
    }
    
    /**
     * Maps 1, 2 and 3 to their threshold keys; any other number, such as 0 or 4, falls through the
     * switch and keeps the initial SCORE_THRESHOLD_1, so it reads threshold 1.
     */
    public static int getScoreThreshold(Context context, int threshold)
    {
    	SdkSetting setting = SdkSetting.SCORE_THRESHOLD_1;

    	switch(threshold)
    	{
    		case 1:
    		{
    			setting = SdkSetting.SCORE_THRESHOLD_1;
    			break;
    		}
    		
    		case 2:
    		{
    			setting = SdkSetting.SCORE_THRESHOLD_2;
    			break;
    		}
    		
    		case 3:
    		{
    			setting = SdkSetting.SCORE_THRESHOLD_3;
    			break;
    		}
    		
    	}
    	
    	return SdkSettingUtil.getIntegerSetting(context, setting);
    }
    
    /**
     * Each threshold has its own setter instead of an indexed one like the getter, so the three
     * keys are written independently.
     */
    public static void setScoreThreshold1(Context context, int thresholdNumber)
    {
    	SdkSettingUtil.setIntegerSetting(context, SdkSetting.SCORE_THRESHOLD_1, thresholdNumber);
    }
    
    public static void setScoreThreshold2(Context context, int thresholdNumber)
    {
    	SdkSettingUtil.setIntegerSetting(context, SdkSetting.SCORE_THRESHOLD_2, thresholdNumber);
    }
    
    public static void setScoreThreshold3(Context context, int thresholdNumber)
    {
    	SdkSettingUtil.setIntegerSetting(context, SdkSetting.SCORE_THRESHOLD_3, thresholdNumber);
    }
    
    /**
     * Call and activity monitoring switches are read-only here and have no setters in this class.
     */
    public static boolean getUseCallMonitoring(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_CALL_MONITORING);
    }
    
    public static boolean getUseActivityMonitoring(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_ACTIVITY_MONITORING);
    }
    
    /**
     * Minimum journey duration is read and written as an integer; the validation getters below are
     * read-only.
     */
    public static int getMinimumJourneyTimeSeconds(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDuration);
    }
    
    public static void setMinimumJourneyTimeSeconds(Context context, int value)
    {
    	SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDuration, value);
    }
    
    /**
     * The stored integer is widened to float on return, so the value keeps no fractional part.
     */
    public static float getLocationAccuracy(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumAccuracy);
    }
    
	public static int getMinimumPulses(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumLocationCount);
    }
	
	/**
	 * The minimum validation speed is the only validation value in this group read as a double.
	 */
	public static double getMinimumSpeed(Context context)
    {
    	return SdkSettingUtil.getDoubleSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumSpeed);
    }
	
	public static int getMinimumJourneyDistanceMeters(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDistance);
    }

	public static int getMinimumAccuracyPercent(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumAccuracyPercentage);
    }
	
	public static int getMinimumPulseGrouping(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumAccuracyGroup);
    }

    /**
     * SETTINGS_SYNC_TIMESTAMP backs this pair, while the last-fetch-attempt pair below uses
     * SETTINGS_SYNC_INTERVAL_TIMESTAMP, so the two timestamps are stored separately.
     */
    public static long getSettingsTimestamp(Context context)
    {
        return SdkSettingUtil.getLongSetting(context, SdkSetting.SETTINGS_SYNC_TIMESTAMP);
    }
    
    public static void setSettingsTimestamp(Context context, long value)
    {
        SdkSettingUtil.setLongSetting(context, SdkSetting.SETTINGS_SYNC_TIMESTAMP, value);
    }
    
    /**
     * Stores the sync interval as whole seconds, going by the name; this class does not combine it
     * with the timestamps.
     */
    public static int getSettingsIntervalSeconds(Context context)
    {
        return SdkSettingUtil.getIntegerSetting(context, SdkSetting.SETTINGS_SYNC_INTERVAL_SECONDS);
    }
    
    public static void setSettingsIntervalSeconds(Context context, int value)
    {
        SdkSettingUtil.setIntegerSetting(context, SdkSetting.SETTINGS_SYNC_INTERVAL_SECONDS, value);
    }
    
    /**
     * Reads a timestamp stored under SETTINGS_SYNC_INTERVAL_TIMESTAMP, despite the interval-style
     * key name.
     */
    public static long getLastSettingsFetchAttemptTimeStamp(Context context)
    {
        return SdkSettingUtil.getLongSetting(context, SdkSetting.SETTINGS_SYNC_INTERVAL_TIMESTAMP);
    }
    
    public static void setLastSettingsFetchAttemptTimeStamp(Context context, long value)
    {
        SdkSettingUtil.setLongSetting(context, SdkSetting.SETTINGS_SYNC_INTERVAL_TIMESTAMP, value);
    }
    
    /**
     * Read-only here; the HTML timestamp has no setter in this class.
     */
    public static long getHTMLTimestamp(Context context)
    {
        return SdkSettingUtil.getLongSetting(context, SdkSetting.HTML_TIMESTAMP);
    }
	
	/**
	 * The accident handler phone number has only a getter here, while breakdown and theft numbers
	 * have setters.
	 */
	public static String getHandlerPhoneAccident(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.HANDLER_PHONE_ACCIDENT);
	}
	
	public static String getHandlerPhoneBreakdown(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.HANDLER_PHONE_BREAKDOWN);
	}
	
	public static void setHandlerPhoneBreakdown(Context context, String breakdownPhoneNumber)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.HANDLER_PHONE_BREAKDOWN, breakdownPhoneNumber);
	}
	
	public static String getHandlerPhoneTheft(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.HANDLER_PHONE_THEFT);
	}
	
	public static void setHandlerPhoneTheft(Context context, String theftPhoneNumber)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.HANDLER_PHONE_THEFT, theftPhoneNumber);
	}

	public static String getCustservicePhone(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.CUSTSERVICE_PHONE);
	}
	
	public static void setCustservicePhone(Context context, String customerServicePhoneNumber)
	{
		SdkSettingUtil.setStringSetting(context, SdkSetting.CUSTSERVICE_PHONE, customerServicePhoneNumber);
	}
	
	/**
	 * Email and web contact values are read-only here, unlike the customer service phone number
	 * above.
	 */
	public static String getCustserviceEmail(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.CUSTSERVICE_EMAIL);
	}
	
	public static String getCustserviceWeb(Context context)
	{
		return SdkSettingUtil.getStringSetting(context, SdkSetting.CUSTSERVICE_WEB);
	}
	
	public static boolean getADNAEnabled(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.ADNA_ENABLED);
	}
	
	/**
	 * Returned as a long, unlike the notification hour below, which is an int.
	 */
	public static long getADNAJourneyDelayHours(Context context)
	{
		return SdkSettingUtil.getLongSetting(context, SdkSetting.ADNA_DELAY);
	}
	
	public static int getADNANotificationHour(Context context)
	{
		return SdkSettingUtil.getIntegerSetting(context, SdkSetting.ADNA_NOTIFICATION_HOUR);
	}
	
	/**
	 * The fleet tracking switch, interval and pulse count are all read-only in this class.
	 */
	public static boolean getUseFleetTracking(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_FLEET_TRACKING);
	}
	
	public static int getFleetTrackingInterval(Context context)
	{
		return SdkSettingUtil.getIntegerSetting(context, SdkSetting.FLEET_INTERVAL);
	}
	
	public static int getFleetTrackingPulsesToSend(Context context)
	{
		return SdkSettingUtil.getIntegerSetting(context, SdkSetting.FLEET_PULSES_TO_SEND);
	}
    
    /**
     * Reads the out-of-hours switch; the setter further down refreshes autostart after storing it.
     */
    public static boolean getDisableAutoStartOutOfHours(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_DISABLE_AUTOSTART_OUT_OF_HOURS);
    }
    
    /**
     * Reads the same VGDSettingsDebugLogLevel key as getLoggingLevel, so the two return the same
     * value.
     */
    public static int getLogLevel(Context context)
    {
		return SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingsDebugLogLevel);
    }
    
    public static void setDisableAutoStartOutOfHours(Context context, boolean value)
    {
    	// Stores the flag first and then refreshes autostart so the new out-of-hours rule is
    	// applied; unlike the autostart toggles, no user-set flag is written.
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_DISABLE_AUTOSTART_OUT_OF_HOURS, value);
    	AutoStartUtils.refreshAutoStart(context);
    }
    
    /**
     * Stores the snooze time as a long value exactly as the caller passes it, with no conversion.
     */
    public static long getAutostartSnoozeTime(Context context)
    {
    	return SdkSettingUtil.getLongSetting(context, SdkSetting.AUTOSTART_SNOOZE_AWAKEN_TIME);
    }
    
    public static void setAutostartSnoozeTime(Context context, long value)
    {
    	SdkSettingUtil.setLongSetting(context, SdkSetting.AUTOSTART_SNOOZE_AWAKEN_TIME, value);
    }
    
    public static boolean getDoNotDeleteServerInvalidatedJourneys(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS);
    }

    public static void setDoNotDeleteServerInvalidatedJourneys(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS, value);
    }
    
    public static boolean getUseNotificationSounds(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_NOTIFICATION_SOUNDS);
    }
    
    public static void setUseNotificationSounds(Context context, boolean value)
    {
    	SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_NOTIFICATION_SOUNDS, value);
    }
    
    /**
     * The stored double is boxed into a Float and unboxed on return, which narrows it to float
     * precision; for example 33.333333333 comes back as about 33.333332.
     */
    public static float getMaximumJourneySpeedMs(Context context)
    {
    	return new Float(SdkSettingUtil.getDoubleSetting(context, SdkSetting.MAXIMUM_JOURNEY_SPEED_MS));
    }
    
    public static boolean showTooShortTripPopup(Context context)
    {
    	return SdkSettingUtil.getBooleanSetting(context, SdkSetting.SHOW_TOO_SHORT_TRIP_POPUP);
    }
    
    public static String getReverseGeocodeResolveOrder(Context context)
    {
    	return SdkSettingUtil.getStringSetting(context, SdkSetting.REV_GEOCODE_RESOLVE_ORDER);
    }
    
    /**
     * The migration state is an integer; this class gives no meaning to its values.
     */
    public static int getOAuthMigrationState(Context context)
    {
    	return SdkSettingUtil.getIntegerSetting(context, SdkSetting.OAUTH2_MIGRATED);
    }
    
    public static void setOAuthMigrationState(Context context, int value)
    {
    	SdkSettingUtil.setIntegerSetting(context, SdkSetting.OAUTH2_MIGRATED, value);
    }
    
    /**
     * Loads the journey recording class whose name is stored in RECORD_JOURNEY_IMPLEMENTATION.
     * Class.forName with one argument also initializes that class.
     */
    public static Class<?> getJourneyRecordServiceDependency(Context context)
    {
    	Class<?> journeyClass;
    	
    	try
    	{
    		journeyClass = Class.forName(SdkSettingUtil.getStringSetting(context, SdkSetting.RECORD_JOURNEY_IMPLEMENTATION));
    	}
    	catch(ClassNotFoundException e)
    	{
    		// If the stored name can't be found as a class, ServiceRecordJourney is used, so
    		// callers always get some class when no exception escapes.
    		journeyClass = ServiceRecordJourney.class;
    	}
    	
    	return journeyClass;
    }
    
    /**
     * Builds a string snapshot: all stored SDK settings first, then user details from UserUtils
     * under readable labels such as "User Email". The StringMap is returned as a Map<String,
     * String>.
     */
    public static Map<String, String> toMap(Context context)
    {
    	StringMap map = new StringMap();
    	
    	// Settings go in before the user entries, so the labelled user values are added on top of
    	// the copied settings.
    	map.putAll(SdkSettingUtil.getAllSettings(context));
    	
    	map.add("Show Journey Ready Notification", UserUtils.getShowJourneyReadyNotification(context));

    	map.add("User Email", UserUtils.getUserEmail(context));
    	map.add("User Vrm", UserUtils.getUserVrm(context));
    	map.add("Client Name", UserUtils.getClientName(context));
    	
    	map.add("User Anon", UserUtils.isUserAnon(context));
		map.add("User Policy Registered", UserUtils.isUserPolicyRegistered(context));
		map.add("User Post ADNA Threshold", UserUtils.isUserPostADNAThreshold(context));
		map.add("Policy Quote Fetch Count", UserUtils.getPolicyQuoteFetchCount(context));
		
    	// The active user id is added last, after the user flags and quote count.
    	map.add("Active User Id", UserUtils.getActiveUserId(context));
    	
    	return map;
    }
}

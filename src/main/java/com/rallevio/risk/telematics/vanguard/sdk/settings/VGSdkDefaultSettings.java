/*
 * Builds one SettingsValues map of SDK defaults and writes it for a user with a single
 * SdkSettingUtil.update call. Most flags and numbers are stored as strings such as "1" and "0",
 * while a few use booleans or an int. Values taken from the runtime context are the app label,
 * schema string, version code and the context's own class name.
 */
package com.rallevio.risk.telematics.vanguard.sdk.settings;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.appupdate.AppUpdateManager;
import com.talvaria.android.wunelliutilities.MathUtils;

public class VGSdkDefaultSettings {	
		
	/**
	 * Nothing is stored until the final update, so if an earlier step throws (for example a
	 * missing resource), the stored settings are left as they were.
	 */
	public static void set(Context context, Integer userId){
		SettingsValues settings = new SettingsValues();
		
		// loadLabel returns the manifest label as a CharSequence, so it is turned into a String
		// before being stored.
		String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

		settings.put(SdkSetting.APP_SCHEMA, context.getString(R.string.app_schema));
		settings.put(SdkSetting.APP_NAME, label);
		settings.put(SdkSetting.GCM_SENDER_ID, "YOUR_GCM_SENDER_ID");
		settings.put(SdkSetting.CLIENT_ID, "1");
		settings.put(SdkSetting.APP_ID, "1");
		settings.put(SdkSetting.VERSION_CODE, AppUpdateManager.getCurrentAppVersion(context));
		// These six class-name settings all get the runtime class of the passed context, so
		// passing an Application instead of an Activity stores a different name in every one.
		settings.put(SdkSetting.RECORDING_CLASS, context.getClass().getCanonicalName());
		settings.put(SdkSetting.MAIN_CLASS, context.getClass().getCanonicalName());
		settings.put(SdkSetting.JOURNEY_READY_CLASS, context.getClass().getCanonicalName());
		settings.put(SdkSetting.JOURNEY_VALIDATION_CLASS, context.getClass().getCanonicalName());
		settings.put(SdkSetting.MESSAGE_READY_CLASS, context.getClass().getCanonicalName());
		settings.put(SdkSetting.PRIVACY_POLICY_CLASS, context.getClass().getCanonicalName());
		// Each call draws fresh random integers, so two calls to set need not give the same
		// service IDs.
		settings.put(SdkSetting.AUTOSTART_SERVICE_ID, MathUtils.GetRandomInteger());
		settings.put(SdkSetting.RECORDING_START_SERVICE_ID, MathUtils.GetRandomInteger());

		settings.put(SdkSetting.CUSTSERVICE_EMAIL, "support@telematics.example");
		settings.put(SdkSetting.MOVEMENT_MONITORING_PERIOD, "90000");
		settings.put(SdkSetting.SHOW_IMPERIAL, "1");
		settings.put(SdkSetting.IS_VANGUARD_LITE, "1");

		settings.put(SdkSetting.USE_MAPS, "1");
		settings.put(SdkSetting.MAPS_USE_MOBILE_DATA, "1");
		settings.put(SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY, "0");

		settings.put(SdkSetting.BULK_PROCESS_ATTEMPT_INTERVAL, "3600");

		settings.put(SdkSetting.USE_AUTOSTART, "1");
		settings.put(SdkSetting.AUTOSTART_CONFIDENCE_REQUIRED_PERCENT, "70");
		settings.put(SdkSetting.VGDSettingJourneyAutostartMinimumSpeed, "4");
		settings.put(SdkSetting.VGDSettingJourneyAutostartDistance, "200");
		settings.put(SdkSetting.VGDSettingJourneyAutostopMinimumSpeed, "3");
		settings.put(SdkSetting.VGDSettingJourneyAutostopMinimumDuration, "120");
		settings.put(SdkSetting.AUTOSTOP_MIN_ACCURACY, "20");
		settings.put(SdkSetting.USE_BLUETOOTH_AUTOSTART, "0");
		settings.put(SdkSetting.USE_AUTOSHARE, "0");

		settings.put(SdkSetting.NEWSFEED_MAX_PAGE_ITEMS_COUNT, "10");

		settings.put(SdkSetting.ADNA_ENABLED, "1");
		settings.put(SdkSetting.ADNA_DELAY, "0");
		settings.put(SdkSetting.ADNA_NOTIFICATION_HOUR, "12");

		settings.put(SdkSetting.LEAGUE_TYPE_ID, "1");
		settings.put(SdkSetting.LEAGUE_TOP_COUNT, "0");
		settings.put(SdkSetting.LEAGUE_VISIBILITY, "0");

		settings.put(SdkSetting.UPGRADE_ANON_USER_TO_REGISTERED, "1");

		settings.put(SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS, "0");
		settings.put(SdkSetting.VGDSettingsDebugLogLevel, "1");

		// battery monitoring
		settings.put(SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled, true);
		settings.put(SdkSetting.USE_CALL_MONITORING, true);
		settings.put(SdkSetting.USE_ACTIVITY_MONITORING, false);

		// validation
		settings.put(SdkSetting.VGDSettingJourneyValidationMinimumDuration, "30");
		settings.put(SdkSetting.VGDSettingJourneyValidationMinimumLocationCount, "5");
		settings.put(SdkSetting.VGDSettingJourneyValidationMinimumSpeed, "5");
		settings.put(SdkSetting.VGDSettingJourneyValidationMinimumDistance, "200");
		settings.put(SdkSetting.VGDSettingJourneyValidationMinimumAccuracyPercentage, "30");
		settings.put(SdkSetting.VGDSettingJourneyValidationMinimumAccuracyGroup, "5");

		// crash event monitoring
		settings.put(SdkSetting.VGDSettingsCrashEventThreshold, "0");
		settings.put(SdkSetting.VGDSettingsCrashEventDelayDuration, "60");
		settings.put(SdkSetting.VGDSettingsCrashEventCancelDistance, "50");

		// oauth2
		settings.put(SdkSetting.ENABLE_OAUTH2, true);

		settings.put(SdkSetting.USE_V4_FILE_FORMAT, true);

		// This entry is stored as the int -1 rather than as a string.
		settings.put(SdkSetting.OAUTH2_MIGRATED, -1);
		settings.put(SdkSetting.INITIALIZED_CLIENT_SETTINGS, true);
	
		settings.put(SdkSetting.ASK_PERMISSIONS_FEATURE, "0");
	
		// This is the same key that VGDConfigurationTripCollectionEnabled is built for. It
		// defaults to on here.
		settings.put(SdkSetting.VGDEnableRecording, "1");

		SdkSettingUtil.update(context, userId, settings);

    }
	
}

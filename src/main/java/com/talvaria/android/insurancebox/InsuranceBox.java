/*
 * Configures the application on top of the VANGUARD base class. requiredSettings supplies the
 * telematics SDK with identifiers, the app name and schema from resources, and the activity
 * classes registered for recording, the main screen, journey and message events, and the privacy
 * policy. It then hands endpoints and logging to FlavorInitialSettings. defaultSettings sets the
 * feature switches, score thresholds, and map and upload policy. onCreate sets up crash reporting
 * before the base class starts.
 */
package com.talvaria.android.insurancebox;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.talvaria.android.insurancebox.activities.ActivityLauncher;
import com.talvaria.android.insurancebox.activities.ActivityPolicy;
import com.talvaria.android.insurancebox.activities.ActivityRecord;
import com.talvaria.android.vanguard.VANGUARD;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import io.fabric.sdk.android.Fabric;

public class InsuranceBox extends VANGUARD {
	@Override
	public void requiredSettings(SettingsValues sdkValues, ContentValues appValues) {
		sdkValues.put(SdkSetting.API_KEY, "INTERNAL");
		sdkValues.put(SdkSetting.APP_NAME, getString(R.string.app_name));
		sdkValues.put(SdkSetting.CLIENT_ID,9);
		sdkValues.put(SdkSetting.AUTOSTART_SERVICE_ID,1000078);
		sdkValues.put(SdkSetting.RECORDING_START_SERVICE_ID,2000078);
		sdkValues.put(SdkSetting.APP_ID, -1);
		sdkValues.put(SdkSetting.APP_SCHEMA, getString(R.string.app_schema));
		// Activities are stored as canonical-name strings, so renaming or moving these classes
		// changes the stored values.
		sdkValues.put(SdkSetting.RECORDING_CLASS, ActivityRecord.class.getCanonicalName());
		sdkValues.put(SdkSetting.MAIN_CLASS, ActivityLauncher.class.getCanonicalName());
		sdkValues.put(SdkSetting.JOURNEY_READY_CLASS,ActivityLauncher.class.getCanonicalName());
		sdkValues.put(SdkSetting.JOURNEY_VALIDATION_CLASS,ActivityLauncher.class.getCanonicalName());
		sdkValues.put(SdkSetting.MESSAGE_READY_CLASS,ActivityLauncher.class.getCanonicalName());
		sdkValues.put(SdkSetting.PRIVACY_POLICY_CLASS,ActivityPolicy.class.getCanonicalName());
		sdkValues.put(SdkSetting.AUTOSTART_SERVICE_ID,3000078);
		sdkValues.put(SdkSetting.RECORDING_START_SERVICE_ID,4000078);
		sdkValues.put(SdkSetting.USE_APP_VERIFICATION,true);

		// Flavor endpoints and logging are added last, through the same sdkValues and appValues.
		FlavorInitialSettings flavorSettings = new FlavorInitialSettings();
		flavorSettings.set(this, sdkValues, appValues);
	}

	@Override
	public void defaultSettings(SettingsValues sdkValues, ContentValues appValues) {
		sdkValues.put(SdkSetting.SHOW_IMPERIAL, true);
		sdkValues.put(SdkSetting.SCORE_THRESHOLD_1, 48000);
		sdkValues.put(SdkSetting.SCORE_THRESHOLD_2, 48000);
		sdkValues.put(SdkSetting.SCORE_THRESHOLD_3, 48000);
		sdkValues.put(SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled, true);
		sdkValues.put(SdkSetting.USE_CALL_MONITORING, true);
		sdkValues.put(SdkSetting.USE_MAPS, true);
		sdkValues.put(SdkSetting.MAPS_USE_MOBILE_DATA, false);
		sdkValues.put(SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY, false);
		sdkValues.put(SdkSetting.BULK_PROCESS_ATTEMPT_INTERVAL, 3600);
		sdkValues.put(SdkSetting.USE_ACTIVITY_MONITORING, true);
		// These switches are given as integers 0 or 1 rather than booleans, unlike the ones above.
		sdkValues.put(SdkSetting.USE_BLUETOOTH_AUTOSTART, 0);
		sdkValues.put(SdkSetting.USE_AUTOSHARE, 0);
		sdkValues.put(SdkSetting.ADNA_ENABLED, 1);
		sdkValues.put(SdkSetting.ADNA_DELAY, 0);
		sdkValues.put(SdkSetting.ENABLE_OAUTH2, true);
		sdkValues.put(SdkSetting.USE_V4_FILE_FORMAT, true);
	}

	@Override
	public void onCreate() {
		// Crashlytics is started only when the app is not signed with the debug key. It is started
		// before super.onCreate, so it is active while the base class starts up.
		if (!SystemUtils.isUsingDebugKey(this)) {
			Fabric.with(this, new Crashlytics());
			// The active user's token becomes the crash user identifier only when it is not blank.
			String activeUserToken = UserUtils.getActiveUserToken(this);
			if (!StringUtils.isNullOrWhiteSpace(activeUserToken))
				Crashlytics.setUserIdentifier(activeUserToken);
		}

		super.onCreate();
	}
}

/*
 * Fills the SDK settings for this build flavor with the web service, dashboard and OAuth endpoints
 * and the logging options. The application calls it at the end of its required settings.
 */
package com.talvaria.android.insurancebox;

import android.content.ContentValues;
import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.IFlavorInitialSettings;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;

public class FlavorInitialSettings implements IFlavorInitialSettings {
	@Override
	public void set(Context context, SettingsValues sdkValues, ContentValues appValues) {
		sdkValues.put(SdkSetting.BASE_SERVICE_URL, "https://api.telematics.example/V3/V3WebService.svc");
		sdkValues.put(SdkSetting.DASHBOARD_URL, "https://dashboard.telematics.example/");
		sdkValues.put(SdkSetting.AUTH_URL, "https://api.telematics.example/oauth2/v1");
		// Logging options are given as integers: debug level 1, and 0 for both the logcat flag and
		// the file flag.
		sdkValues.put(SdkSetting.VGDSettingsDebugLogLevel, 1);
		sdkValues.put(SdkSetting.LOG_TO_LOGCAT, 0);
		sdkValues.put(SdkSetting.LOG_TO_FILE, 0);
	}
}

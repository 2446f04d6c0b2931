/*
 * Ties the VGDEnableRecording setting key to a configuration object built on VGDConfiguration. Its
 * set() refreshes auto-start through AutoStartUtils, using the context held by the base class.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model.configurations;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;

public class VGDConfigurationTripCollectionEnabled extends VGDConfiguration {

	public VGDConfigurationTripCollectionEnabled(Context context) {
		super(context, SdkSetting.VGDEnableRecording);
	}	

	public void set() {
		AutoStartUtils.refreshAutoStart(this.context);	
	}

}

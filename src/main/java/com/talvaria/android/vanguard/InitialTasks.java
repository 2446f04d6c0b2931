/*
 * Runs the startup sequence for a signed-in session. It marks the first run as done, starts the
 * user-information service, asks for a settings refresh from the server, launches the device
 * update task and registers for push. The constructor runs this sequence at once, so creating an
 * instance is enough to start it. Calling doInitialTasks again repeats every step.
 */
package com.talvaria.android.vanguard;

import android.content.Context;
import android.content.Intent;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.push.PushUtils;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.ServiceGetUserInformation;
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class InitialTasks {

    private String logTag = InitialTasks.class.getSimpleName();

    private Context context;
    private AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener updateDeviceListener;

    /**
     * The sequence starts inside the constructor, so the listener must be able to take callbacks
     * before construction returns.
     */
    public InitialTasks(Context context, AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener _updateDeviceListener) {
        this.context = context;
        this.updateDeviceListener = _updateDeviceListener;

        doInitialTasks();
    }

    public void doInitialTasks() {

        // With a null context nothing runs at all: nothing is logged and the listener is never
        // called.
        if(context != null) {
            //we have the access token from authentication
            ExternalLogger.d(context, logTag, "We got the access_token from dashbaord - Set it as not the first run");
            // The flag is cleared before any network work starts, so it stays off even if a later
            // step fails.
            SettingsUtils.setIsFirstRun(context, false);
            ExternalLogger.v(context,logTag,"Fetch User Information");
            Intent getUserInformationIntent = new Intent(context,ServiceGetUserInformation.class);
            context.startService(getUserInformationIntent);

            ExternalLogger.v(context, logTag, "Update Settings from Server");
            ServiceUpdateSettings.updateSettings(context, true);

            ExternalLogger.d(context,logTag, "AsyncTaskUpdateDevice launching");
            //do the device update/create
            new AsyncTaskUpdateDevice(context, updateDeviceListener).execute();

            ExternalLogger.v(context,logTag,"Registering GCM Push Service");
            // The sender ID is read from the SDK settings store each time, not cached here.
            PushUtils.registerForPush(context, SdkSettingUtil.getStringSetting(context, SdkSetting.GCM_SENDER_ID));
        }
    }

}

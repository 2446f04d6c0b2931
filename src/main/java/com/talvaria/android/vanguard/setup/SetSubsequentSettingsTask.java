/*
 * Handles later launches by checking for an OS update and for a changed app version. After an OS
 * update it sets column "h" to 0 on the local device rows and raises needsDeviceUpdate.
 * onPostExecute then starts AsyncTaskUpdateDevice before reporting the result. A version that
 * differs from the stored one is logged and overwrites it. The task always reports ok.
 */
package com.talvaria.android.vanguard.setup;

import android.content.ContentValues;
import android.content.Context;

import com.talvaria.android.vanguard.appupdate.AppUpdateManager;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.wunelliutilities.ExternalLogger;

class SetSubsequentSettingsTask extends SetupTask {

    private Context context;
    private TaskListener callback;
    /**
     * Set on the background thread and read in onPostExecute; AsyncTask makes the write visible
     * there. It stays false unless an OS update was detected.
     */
    private boolean needsDeviceUpdate;

    public SetSubsequentSettingsTask(Context context, TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {

        // check if device has OS update
        if (DeviceUtils.hasOSUpdated(context)) {

            // reset the local device flag
            ContentValues deviceValues = new ContentValues();
            // No selection is passed to update, so every row the URI matches gets this value.
            deviceValues.put("h", 0);
            context.getContentResolver().update(
                    ProviderDevices.getDevicesUpdateLocal(context), deviceValues, null, null);

            needsDeviceUpdate = true;
        }

        // check app version
        String version = AppUpdateManager.getCurrentAppVersion(context);
        String versionSetting = SettingsUtils.getVersionCode(context);

        // update if different (newer OR older)
        if (!version.equalsIgnoreCase(versionSetting)) {

            String logInfo = "Version Update on VD - new version code: " + version;
            ExternalLogger.i(context, "Setup", logInfo);

            SettingsUtils.setVersionCode(context, version);
        }

        return Result.ok();
    }

    @Override
    protected void onPostExecute(Result result) {

        // check if needs device update, if so, perform device update now
        if (needsDeviceUpdate) {
            // Started here on the main thread, where AsyncTask instances must be created and
            // executed. The null second argument is passed as it stands.
            new AsyncTaskUpdateDevice(context, null).execute();
        }

        callback.onTaskResult(this, result);
    }

    @Override
    public String getTaskName() {
        return "SetSubsequentSettings";
    }

}

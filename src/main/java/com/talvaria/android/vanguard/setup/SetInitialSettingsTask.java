/*
 * Writes first-run defaults, then always reports ok to the listener. It turns on mobile data for
 * maps, logs the first run, stores the current app version and picks measurement units from the
 * locale.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;

import com.talvaria.android.vanguard.appupdate.AppUpdateManager;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

class SetInitialSettingsTask extends SetupTask {

    private Context context;
    private TaskListener callback;

    public SetInitialSettingsTask(Context context, TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {

        // set default preferences
        SettingsUtils.setMapsUseMobileData(context, true);

        ExternalLogger.i(context, "Setup", "First run of set-up");

        String version = AppUpdateManager.getCurrentAppVersion(context);
        // SetSubsequentSettingsTask compares against this stored version on later launches.
        // Without it, the first later launch would see a mismatch and log a version update.
        SettingsUtils.setVersionCode(context, version);
        SettingsUtils.setUnitsBasedOnLocale(context);

        return Result.ok();
    }

    @Override
    protected void onPostExecute(Result result) {
        callback.onTaskResult(this, result);
    }

    @Override
    public String getTaskName() {
        return "SetInitialSettings";
    }

}

/*
 * Brings push registration up to date. On the main thread, onPreExecute starts AsyncTaskUpdatePush
 * when DeviceUtils says GCM is not synced. doInBackground then registers for push using the GCM
 * sender id from the SDK settings, with any trailing slash removed. The task always reports ok.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.push.AsyncTaskUpdatePush;
import com.talvaria.android.vanguard.push.PushUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

class UpdatePushSettingsTask extends SetupTask {

    private Context context;
    private TaskListener callback;

    public UpdatePushSettingsTask(Context context, TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {

        // first update GCM if necessary
        if (!DeviceUtils.isGcmSynced(context)) {

            // Started in onPreExecute because that runs on the main thread, where AsyncTask must
            // be executed. The push update therefore starts before this task's own registration in
            // doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // execute on separate threads to run in parallel
                new AsyncTaskUpdatePush(context).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new AsyncTaskUpdatePush(context).execute();
            }
        }
    }

    @Override
    protected Result doInBackground(Void... params) {

        // get or update GCM ID
        PushUtils.registerForPush(context,
                StringUtils.removeTrailingSlash(SdkSettingUtil.getStringSetting(
                        context, SdkSetting.GCM_SENDER_ID)));

        // The outcome of registerForPush is not checked, so this step never blocks setup.
        return Result.ok();
    }

    @Override
    protected void onPostExecute(Result result) {
        callback.onTaskResult(this, result);
    }

    @Override
    public String getTaskName() {
        return "UpdatePushSettings";
    }

}

/*
 * Starts a settings download through ServiceUpdateSettings and blocks its background thread until
 * a local broadcast reports success or failure. The receiver stores a Result in the shared field
 * and calls notifyAll, while doInBackground waits on the task's monitor. A failed download ends
 * setup only when the settings sync timestamp is 0. Any non-ok result shows an alert, and closing
 * it reports terminate.
 */
package com.talvaria.android.vanguard.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;

class UpdateSettingsTask extends SetupTask {

    private Context context;
    private FragmentManager fragmentManager;
    private TaskListener callback;
    /**
     * Null means no broadcast has arrived yet. The receiver writes it on the main thread, and the
     * waiting background thread reads it.
     */
    private Result result;

    public UpdateSettingsTask(Context context, FragmentManager fragmentManager, TaskListener callback) {
        this.result = null;

        this.context = context;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {

        IntentFilter settingsFilter = new IntentFilter();
        settingsFilter.addAction(
                "com.talvaria.android.vanguard.settings_updated");
        settingsFilter.addAction(
                "com.talvaria.android.vanguard.settings_updatefailed");
        // Registered before the update is triggered, so a broadcast sent right away is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(settingsReceiver, settingsFilter);

        Log.d(getClass().getSimpleName(), "Triggering settings update");
        ServiceUpdateSettings.updateSettings(context, false);

        synchronized (this) {
            // The loop re-checks after each wake-up, and an interrupt is swallowed. Only a
            // broadcast that sets result ends the wait.
            while(this.result == null) {
                try {
                    wait();
                } catch (InterruptedException e) {

                }
            }
        }

        // unregister local broadcast receiver
        unregisterSettingsReceiver();

        // At this point the value is either Result.ok() or Result.terminate(), as set by the
        // receiver.
        return this.result;
    }

    @Override
    protected void onCancelled() {

        // unregister local broadcast receiver when cancelled

        unregisterSettingsReceiver();
    }

    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.talvaria.android.vanguard.settings_updatefailed")) {

                // current can't fail setup if settings already pre-populated
                long syncTimestamp = SdkSettingUtil.getLongSetting(context,
                        SdkSetting.SETTINGS_SYNC_TIMESTAMP);

                // Example: a stored timestamp of 0 leads to terminate. Any other value leads to
                // ok, so setup goes on with the settings already stored.
                if (syncTimestamp == 0) {

                    // settings update failed on initial load

                    result = Result.terminate();
                } else {

                    // settings update failed, but setup can proceed

                    result = Result.ok();
                }

            } else {

                // settings successfully updated

                result = Result.ok();
            }

            // wake from wait
            synchronized(UpdateSettingsTask.this) {
                // notifyAll must be called while holding the same monitor that doInBackground
                // waits on.
                UpdateSettingsTask.this.notifyAll();
            }
        }
    };

    private void unregisterSettingsReceiver() {
        try {
            // Called from both doInBackground and onCancelled, so IllegalArgumentException from a
            // second unregister is ignored.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(settingsReceiver);
        } catch (IllegalArgumentException e) {
            // throw away - already unregistered
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // When the fragment manager is destroyed, no dialog is shown and terminate is reported
        // directly. Otherwise the listener hears nothing until the dialog is closed.
        if (!result.isOk()) {
            showSettingsFailDialog();
            if (fragmentManager.isDestroyed()) {
                callback.onTaskResult(this, Result.terminate());
            }
        } else {
            callback.onTaskResult(this, result);
        }
    }

    private void showSettingsFailDialog() {
        if (!fragmentManager.isDestroyed()) {
            WDialogAlert settingsFail = WDialogAlert.newInstance("alert_settings_fail",
                    context.getString(R.string.dialogalert_settingsfetchfail_title),
                    context.getString(R.string.dialogalert_settingsfetchfail_message),
                    true);

            settingsFail.setListener(
                    new WDialogAlert.IAlertDialogListener() {
                        @Override
                        public void onAlertDialogClosed(String tag, boolean positiveClicked) {
                            // positiveClicked is ignored, so closing the dialog in any way
                            // terminates setup.
                            callback.onTaskResult(UpdateSettingsTask.this, Result.terminate());
                        }
                    });

            settingsFail.show(fragmentManager, "alert_settings_fail");
        }
    }

    @Override
    public String getTaskName() {
        return "UpdateSettings";
    }

}

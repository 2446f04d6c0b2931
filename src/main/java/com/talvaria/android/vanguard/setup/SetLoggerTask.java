/*
 * Reads the stored logging level and applies it to ExternalLogger. It logs the level and whether
 * the app is signed with a debug key, refreshes the logger's settings, and always reports ok.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.SystemUtils;

class SetLoggerTask extends SetupTask {

    private Context context;
    private TaskListener callback;

    public SetLoggerTask(Context context, TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {
        ////
        /// SET LOGGER CONFIG AND UPDATE
        ////
        int loggingMode = SettingsUtils.getLoggingLevel(context);

        // This line is written before setLogLevel below, so the previously active level decides
        // whether it appears.
        String logInfo = String.format("Logging Level is %d", loggingMode);
        ExternalLogger.d(context, "Setup", logInfo);

        // From here on the stored level applies, including to the debug-key line that follows.
        ExternalLogger.setLogLevel(loggingMode);

        boolean isDebugEnabled = SystemUtils.isUsingDebugKey(context);
        logInfo = String.format("Is Debug Key: %b", isDebugEnabled);
        ExternalLogger.d(context, "Setup", logInfo);

        ExternalLogger.updateSettings(context);

        return Result.ok();
    }

    @Override
    protected void onPostExecute(Result result) {
        callback.onTaskResult(this, result);
    }

    @Override
    public String getTaskName() {
        return "SetLogger";
    }

}

/*
 * Starts a background refresh of all badges and reports ok at once, without waiting for that
 * refresh to finish. doInBackground does no work, so the launch happens in onPostExecute on the
 * main thread.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.talvaria.android.vanguard.badges.AsyncTaskGetAllBadges;

class UpdateBadgesTask extends SetupTask {

    private Context context;
    private TaskListener callback;

    public UpdateBadgesTask(Context context, TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {
        return Result.ok();
    }

    @Override
    protected void onPostExecute(Result result) {

        // update badges in the background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // execute on separate threads to run in parallel
            new AsyncTaskGetAllBadges(context, null).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // executeOnExecutor exists only from Honeycomb (API 11). From that release on, plain
            // execute() runs tasks one at a time, so the branch above names the thread pool; older
            // releases use this path.
            new AsyncTaskGetAllBadges(context, null).execute();
        }

        // Reported straight away, so the next setup step can run while badges are still loading.
        callback.onTaskResult(this, result);
    }

    @Override
    public String getTaskName() {
        return "UpdateBadges";
    }

}

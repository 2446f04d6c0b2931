/*
 * Setup step that decides in the background whether the device can reach the network and hands ok
 * or internetRequired to the listener on the main thread. Setup answers internetRequired with a
 * dialog offering retry or exit.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.OnlineChecker;

class InternetCheckTask extends SetupTask
{

    private FragmentManager fragmentManager;

    private Context context;
    private TaskListener listener;

    @Override
    protected Result doInBackground(Void... result)
    {
        return checkConnection(result);
    }

    @Override
    protected void onPostExecute(Result result)
    {
        handleResult(result);
        return;
    }

    protected InternetCheckTask(Context context, FragmentManager fragmentManager, TaskListener listener)
    {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    protected Result checkConnection(Void... args)
    {

        // First check to make sure we can perform an HTTP request at all
        Result result;
        // The OnlineChecker ping runs only when this first check passes.
        if (HTTPUtils.isHTTPConnectionPossible(this.context, false))
        {

            // Connection was possible, so do a network ping with the OnlineChecker.
            OnlineChecker checker = new OnlineChecker();
            if (checker.isOnline(this.context))
            {
                ExternalLogger.v(context, Setup.DEBUG_TAG, "User is online");
                result = Result.ok();
            } else
            {
                ExternalLogger.v(context, Setup.DEBUG_TAG, "User is not online");
                result = Result.internetRequired();
            }
        } else
        {
            // Both failures give the same internetRequired result; only the ping outcome is
            // logged.
            result = Result.internetRequired();
        }

        return result;
    }

    protected void handleResult(Result result)
    {
        // Reports on the main thread whatever checkConnection returned, with no dialog here; Setup
        // shows the retry prompt.
        this.listener.onTaskResult(this, result);
    }

    @Override
    public String getTaskName()
    {
        return "CheckInternetConnection";
    }
}

/*
 * Setup step that checks Google Play Services in the background and reports the outcome on the
 * main thread. The checks run in order: an unavailable or outdated status gives error, and a
 * device that cannot obtain Play Services gives error. An installed version below 3100000 writes
 * false to two autostart settings and gives terminate; anything else gives ok. The raw status is
 * kept in a field so handleResult can show Google's resolution dialog for it.
 */
package com.talvaria.android.vanguard.setup;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

class PlayServicesTask extends SetupTask
{

    /*--------------- MEMBERS ---------------*/

    private Context context;
    private TaskListener listener;
    /**
     * Written in doInBackground and read in handleResult; AsyncTask makes the background write
     * visible to onPostExecute.
     */
    private int playServicesStatus;

    /*------------- METHODS ------------------*/

    @Override
    protected Result doInBackground(Void... result)
    {
        return checkPlayServices(result);
    }

    @Override
    protected void onPostExecute(Result result)
    {
        handleResult(result);
        return;
    }

    public PlayServicesTask(Context context, TaskListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    protected Result checkPlayServices(Void... args)
    {

        Result result;
        this.playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context.getApplicationContext());
        if (this.playServicesStatus != ConnectionResult.SUCCESS)
        {

            // user has google play services that are out of date, or is not installed
            result = Result.error();

        } else if (!SystemUtils.canObtainGooglePlayServices())
        {
            // Google Play Services cannot be obtained on this device
            result = Result.error();
        } else if (SystemUtils.getAppVersion(this.context, "com.google.android.gms") < 3100000)
        {
            // forcing minimum google play services for this version; autostart is switched off otherwise
            SettingsUtils.setUseAutostart(this.context, false);
            SettingsUtils.setDisableAutoStartOnWifi(this.context, false);
            result = Result.terminate();
        } else
        {
            result = Result.ok();
        }
        return result;
    }

    protected void handleResult(Result result)
    {

        // The dialog depends on the stored status, so the cannot-obtain error, where the status
        // was SUCCESS, and the version terminate are reported without one.
        if (!result.isOk() && this.playServicesStatus != ConnectionResult.SUCCESS)
        {
            try
            {
                // A non-Activity context throws on the cast and the dialog is skipped; the result
                // is still reported below.
                Activity activityContext = (Activity) this.context;
                GooglePlayServicesUtil
                        .getErrorDialog(playServicesStatus, activityContext, 0)
                        .show();
            }
            catch (ClassCastException e)
            {
            }
        }

        this.listener.onTaskResult(this, result);
    }

    @Override
    public String getTaskName()
    {
        return "CheckPlayServices";
    }
}

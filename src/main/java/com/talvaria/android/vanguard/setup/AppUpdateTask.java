/*
 * Setup step that checks for a newer app version and, when one exists, asks the user whether to
 * upgrade. The AppUpdateManager is built in onPreExecute, queried in the background, and read
 * again on the main thread by handleResult and the dialog callback. An up-to-date app reports ok
 * at once; otherwise the listener hears nothing until the user answers. Declining reports ok.
 * Accepting either opens the distribution page and the uninstaller and reports terminate, or
 * starts a download and reports ok when a local broadcast signals a cancel or failure.
 */
package com.talvaria.android.vanguard.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.appupdate.AppUpdateManager;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

class AppUpdateTask extends SetupTask implements WDialogConfirm.IConfirmDialogListener
{

    /*--------------- MEMBERS ---------------*/

    private Context context;
    private FragmentManager fragmentManager;
    private TaskListener listener;
    /**
     * Null until onPreExecute; the other methods dereference it, so they depend on onPreExecute
     * having run first.
     */
    private AppUpdateManager updateManager;

    /*--------------- EVENTS ---------------*/

    private BroadcastReceiver cancelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context c, Intent i)
        {
            // The key_error extra marks a failed download, which also shows a long toast; without
            // it the broadcast means the user cancelled. Both cases let setup carry on with ok.
            if (i.hasExtra("key_error"))
            {
                ThreadSafeToast.toast(context,
                        "Download failed, please check your connection and try again later",
                        Toast.LENGTH_LONG);

                ExternalLogger.i(c, Setup.DEBUG_TAG, "App update download failed");
            } else
            {
                ExternalLogger.i(c, Setup.DEBUG_TAG, "App update download cancelled by user");
            }

            // Unregistered before reporting, so this receiver gets no further broadcasts for this
            // task.
            unregisterCancelReceiver();
            listener.onTaskResult(AppUpdateTask.this, Result.ok());
        }
    };

	/*------------- METHODS ------------------*/

    @Override
    protected Result doInBackground(Void... result)
    {
        return checkForUpdate(result);
    }

    @Override
    protected void onPostExecute(Result result)
    {
        handleResult(result);
        return;
    }

    public AppUpdateTask(Context context, FragmentManager fragmentManager, TaskListener listener)
    {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        this.updateManager = new AppUpdateManager(this.context);
    }

    @SuppressWarnings("unused")
    protected Result checkForUpdate(Void... args)
    {
        // Error here only means a newer version exists; handleResult treats it as the cue for the
        // upgrade prompt, not as a failure.
        return (this.updateManager.isUpdateAvailable() ?
                Result.error() :
                Result.ok());
    }

    protected void handleResult(Result result)
    {
        if (!result.isOk())
        {

            // we're out of date so ask if the user wants to upgrade.
            String update = this.updateManager.getUpdateWarningMessage();
            // A non-blank warning is prefixed with two newlines so it stands apart from the rest
            // of the formatted message; otherwise it is passed unchanged.
            if (!StringUtils.isNullOrWhiteSpace(update))
            {
                update = "\n\n" + update;
            }

            String currentVersion = AppUpdateManager.getCurrentAppVersion(this.context);
            WDialogConfirm dialog = WDialogConfirm.newInstance("confirm_upgrade",
                    this.context.getString(R.string.dialogconfirm_versionupdaterequired_title),
                    this.context.getString(R.string.dialogconfirm_versionupdaterequired_message,
                            currentVersion,
                            this.updateManager.getNewVersionNumber(),
                            update),
                    this.context.getString(R.string.dialogconfirm_versionupdaterequired_positive),
                    this.context.getString(R.string.dialogconfirm_versionupdaterequired_negative));

            // No result is reported here; the setup loop keeps waiting on this task until
            // onConfirmDialogClosed or the cancel receiver calls the listener.
            dialog.setListener(this);
            dialog.show(this.fragmentManager, "confirm_upgrade");
        } else
        {
            this.listener.onTaskResult(this, result);
        }
    }

    @Override
    public void onConfirmDialogClosed(String tag, boolean positiveChosen)
    {
        if (tag != null && tag.equals("confirm_upgrade"))
        {
            if (positiveChosen)
            {
                ExternalLogger.i(context, Setup.DEBUG_TAG, "App update confirmed by user");

                // When the manager requires an uninstall, the user is sent to the distribution
                // page and the uninstaller; otherwise the new version is downloaded and installed.
                if (this.updateManager.isUninstallRequired())
                {
                    this.launchUninstall();
                }
                else
                {
                    this.downloadAndInstall();
                }
            } else
            {
                ExternalLogger.i(context, Setup.DEBUG_TAG, "App update rejected by user");
                this.listener.onTaskResult(this, Result.ok());
            }
        }
    }

    private void launchUninstall()
    {

        // launch the browser first
        String url = this.updateManager.getDistributionPageURL();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);

        Uri packageUri = Uri.parse(String.format("package:%s",
                this.context.getApplicationContext().getPackageName()));

        Intent uninstallIntent;
        // ACTION_UNINSTALL_PACKAGE exists from API level 14; older devices fall back to
        // ACTION_DELETE with the same package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        } else
        {
            uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        }

        // wait a bit before launching uninstall.
        try
        {
            // Pauses 2000 ms on the calling thread between opening the page and starting the
            // uninstaller; an interrupt only shortens the pause.
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
        }
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(uninstallIntent);

        // Terminate makes Setup cancel its timers, end the task loop and call onSetupTerminate.
        this.listener.onTaskResult(this, Result.terminate());
    }

    private void downloadAndInstall()
    {

        // Registered before the download starts, so a cancel or error broadcast sent early is not
        // missed.
        registerCancelReceiver();

        try
        {
            Activity activity = (Activity) this.context;
            this.updateManager.downloadNewVersionAndInstall(activity);
        }
        catch (ClassCastException e)
        {
            // A non-Activity context undoes the registration and ends setup with terminate before
            // the exception is thrown, so the waiting loop is released first.
            unregisterCancelReceiver();
            this.listener.onTaskResult(this, Result.terminate());
            throw new RuntimeException(new IllegalArgumentException("Context must be an activity instance for app updates to work"));
        }
    }

    @Override
    protected void onCancelled()
    {
        this.unregisterCancelReceiver();
    }

    private void registerCancelReceiver()
    {
        LocalBroadcastManager.getInstance(this.context)
                .registerReceiver(cancelReceiver,
                        new IntentFilter("com.talvaria.android.vanguard.BROADCAST_DOWNLOAD_CANCELLED"));
    }

    private void unregisterCancelReceiver()
    {
        try
        {
            // Any exception is swallowed, so the broadcast, cast-failure and cancellation paths
            // can all call this without tracking whether the receiver is still registered.
            LocalBroadcastManager.getInstance(this.context)
                    .unregisterReceiver(cancelReceiver);
        }
        catch (Exception e)
        {
        } // just in case, if it's already been canceled
    }

    @Override
    public String getTaskName()
    {
        return "CheckAppVersion";
    }
}

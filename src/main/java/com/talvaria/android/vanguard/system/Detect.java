package com.talvaria.android.vanguard.system;

import android.content.Context;
import android.os.Debug;
import android.support.v4.app.FragmentManager;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.RootCheck;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Run-time checks on the app signature, the device root state and an attached debugger.
 */
public class Detect
{
    /**
     * Creates and displays an alert in the event there is detected security issues
     * with the running APP
     *
     * @param context
     * @param fragmentManager
     * @return true to indicate success and to allow the rest of the APP to run
     */
    public static boolean checkApp(Context context, FragmentManager fragmentManager, final DetectListener listener)
    {
        // The dialog is shown only on failure. The caller still receives false and decides whether
        // to continue.
        boolean result = checkApp(context);
        if(result == false)
        {
            showAppInvalidDialog(context, fragmentManager, listener);
        }
        return result;
    }

    /**
     * The listener is called whichever way the dialog closes, and okClicked is ignored. A null
     * listener is allowed.
     */
    public static void showAppInvalidDialog(Context context, FragmentManager fragmentManager, final DetectListener listener)
    {
        WDialogAlert invalidDialog = WDialogAlert.newInstance("alert_application_validation_fail", context.getString(R.string.dialogalert_appvalidationfail_title), context.getString(R.string.dialogalert_appvalidationfail_message), true);
        invalidDialog.setListener(new WDialogAlert.IAlertDialogListener()
        {
            @Override
            public void onAlertDialogClosed(String dialogTag, boolean okClicked)
            {
                if (listener != null)
                {
                    listener.onDialogClosed();
                }
            }
        });
        invalidDialog.show(fragmentManager, "alert_application_validation_fail");
    }

    /**
     * Checks security issues with the running APP including,
     *  - application signature is invalid
     *  - running on a rooted device
     *  - application has a debugger attached
     * @param context
     * @return true to indicate everything is ok, false otherwise
     */
    public static boolean checkApp(Context context)
    {
        // Starts false, so the early return and every failed check report failure. Only the
        // all-clear branch sets true.
        boolean result = false;

        // All checks are skipped, and the app passes, when verification is disabled in settings or
        // the build is signed with the debug key.
        if(SettingsUtils.getAppVerificationEnabled(context) && !SystemUtils.isUsingDebugKey(context))
        {
            // check the signature of the APP
            InputStream inputStream;
            try
            {
                inputStream = SystemUtils.getSignatureInputStream(context);
            }
            catch (IOException e)
            {
                // A missing signature file is not a failure: only the signature check is skipped,
                // and the root and debugger checks still run. Any other IO error fails at once.
                if (! (e instanceof FileNotFoundException))
                {
                    ExternalLogger.e(context, TAG, "Error retrieving the application Signature");
                    return result;
                }
                // no signature file, skip the signature check
                inputStream = null;
            }

            // Because of short-circuit evaluation, checkAppSignature is called only when a stream
            // exists.
            if (inputStream != null && !SystemUtils.checkAppSignature(context, inputStream))
            {
                ExternalLogger.e(context, TAG, "Error the application Signature is invalid");
            }
            else
            {
                // Checks run in this order. The first one that trips logs its reason and leaves
                // result false.
                RootCheck rootCheck = new RootCheck();
                if (rootCheck.isDeviceRooted())
                {
                    ExternalLogger.e(context, TAG, "Error the application failed environment check");
                }
                else if (Debug.isDebuggerConnected())
                {
                    ExternalLogger.e(context, TAG, "Error the application has a debugger attached");
                }
                else
                {
                    // everything is ok
                   result = true;
                }
            }
        }
        else
        {
            // verification turned off or signed with the debug key so OK
            result = true;
        }

        return result;
    }

    public static boolean isGooglePlayInstalled(Context context)
    {
        return SystemUtils.verifyInstallationSource(context);
    }

    private static String TAG = "Detect";

    public interface DetectListener
    {
        public void onDialogClosed();
    }
}

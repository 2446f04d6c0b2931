// Stand-in for Play Services' GooglePlayServicesUtil: the stand-in service is always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // The real call can also return error codes such as SERVICE_MISSING or
        // SERVICE_VERSION_UPDATE_REQUIRED.
        return ConnectionResult.SUCCESS;
    }

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Google Play services is replaced by a local stand-in; it carries no third-party licences.";
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

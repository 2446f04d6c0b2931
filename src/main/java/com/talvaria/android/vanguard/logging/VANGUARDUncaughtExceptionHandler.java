/*
 * Logs crashes with extra context through ExternalLogger and, unless silent, hands them to the
 * handler that was the default when this object was built. The context is gathered in three
 * separate try blocks: the package name and version, then either "Screen off" or the foreground
 * process or package, then the active user's login or a no-user line. A failure in one block
 * leaves the text from the others in place.
 */
package com.talvaria.android.vanguard.logging;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * Default global uncaught exception handler for the app. Logs the exception
 * using ExternalLogger and then, unless silent, passes it on to the default android behavior.
 * 
 * 
 */
public class VANGUARDUncaughtExceptionHandler
		implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private boolean silent;

	public VANGUARDUncaughtExceptionHandler(Context context, boolean silent) {

		// get the default handler to pass UncaughtException onwards.
		this.context = context;
		this.silent = silent;
		// Reads whichever handler is the default at construction time, so it must be built before
		// it is installed as the default.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String moreInfo = "";
		try {
			// The first block sets the text, and later blocks append with +=; if the package
			// lookup fails, moreInfo stays empty.
			moreInfo = "\n" + context.getPackageName() + ", v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) { }

        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if( !pm.isScreenOn())
                moreInfo += "\nScreen off";
            else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Without the GET_TASKS permission no foreground line is added.
                boolean GET_TASKS_PERMISSION = context.getPackageManager().checkPermission(android.Manifest.permission.GET_TASKS, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                if( GET_TASKS_PERMISSION ) {
                    String service;
                    // From KITKAT_WATCH onward the first running process name is read instead of
                    // the top task's package; an empty list throws and is swallowed by the catch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                        service = am.getRunningAppProcesses().get(0).processName;
                    else
                        service = ( am.getRunningTasks(1).get(0) ).topActivity.getPackageName();
                    moreInfo += "\nForeground app: " + service;
                }
            }
        } catch(Exception e) { }

        try {
            UserDataObject user = UserUtils.getActiveUser(context);
            if(user == null)
                moreInfo += "\nNo user logged in";
            else {
                moreInfo += "\nLogin: " + user.getLogin();
            }
        } catch(Exception e) { }

		ExternalLogger.ex(this.context, "VANGUARD Uncaught exception handler caught exception" + moreInfo, ex);
		// When silent, the default handler is never called, so the platform's usual crash handling
		// is skipped.
		if (!this.silent) {
            this.defaultHandler.uncaughtException(thread, ex);
		}

	}
}

/*
 * Splash entry point built on SetupActivity. onCreate checks the settings schema and display
 * settings, sets up the analytics tracker, appends the Play services license text to a log file,
 * and then calls startSetup. SetupActivity then calls back into the onLaunch and onSetup methods.
 * Main and registration launches go through launchActivityAfterTimeout, while recording starts
 * directly. On first run, a disclaimer fragment comes before registration, and agreeing clears the
 * first-run flag. The resumed flag gates the timeout dialog so it is shown only while the activity
 * is in the foreground.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.fragments.FragmentDisclaimer;
import com.talvaria.android.vanguard.settings.SchemaConfigureSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.setup.SetupActivity;
import com.talvaria.android.vanguard.tracking.Tracking;
import com.talvaria.android.vanguard.ui.activities.SettingsDisplayActivity;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ActivityLauncher
        extends SetupActivity implements FragmentDisclaimer.IDisclaimerListener {

    /**
     * True only between onResume and onPause.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        //configure Vanguard settingsSchema
        SchemaConfigureSettings.check(this);
        SettingsDisplayActivity.check(this, "25.1.13.0.1945", -1);

        //init GA
        Tracking.getTracker(ActivityLauncher.this, Tracking.TrackerName.APP_TRACKER);

        // Write the open source license info of Google Play services to the log file
        String myLicense = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
        // The license text is written through d below, so it ends up in rt.log on external
        // storage.
        d("ActivityLauncher", myLicense);
        // Called last, so the settings checks and tracker setup are done before any setup callback
        // can run.
        startSetup(); // Calls abstract setup methods
    }



    /**
     * Appends msg to rt.log in external storage, 2000 characters at a time, and adds no newline;
     * TAG is not written. For example, a 4500-character msg gives x = 2, so the chunks are
     * [0,2000), [2000,4000) and [4000,4500). With exactly 4000 characters, the third chunk is
     * [4000,4000) and empty. An IOException is only printed.
     */
    public static void d(String TAG, String msg) {
            try {
                // The true argument to FileWriter opens in append mode, so each call adds to the
                // existing file.
                PrintWriter pw = new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory() + "/rt.log", true));
                int x = msg.length() / 2000;
                for (int i = 0; i <= x; i++) {
                    int start = i * 2000;
                    int end = (i+1) * 2000;
                    if (end > msg.length()) end = msg.length();
                    pw.append(msg.substring(start, end));
                }
                pw.flush();
                pw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        ga.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelPendingLaunch();
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        ga.reportActivityStop(this);
    }

    @Override
    public void onSetupBegun() {
    }

    @Override
    public void onSetupTerminate() {
        finish();
    }

    @Override
    public void onLaunchMainActivity() {
        cancelPendingLaunch();

        //launch final intents
        Intent launchIntent = new Intent(this, ActivityMain.class);
        // CLEAR_TOP plus NEW_TASK makes ActivityMain the root of a task and clears activities
        // above it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivityAfterTimeout(launchIntent);
    }

    @Override
    public void onLaunchRegistrationActivity() {
        cancelPendingLaunch();

        // On first run the disclaimer is shown instead. Registration follows only from
        // onDisclaimerAgreeRequested.
        if(SettingsUtils.getIsFirstRun(this)) {
            //show disclaimer
            showDisclaimer();
        } else {
            launchRegistration();
        }
    }

    @Override
    public void onLaunchRecordingActivity() {
        cancelPendingLaunch();

        // Unlike the main and registration paths, this starts at once and finishes the launcher so
        // it is not left in the back stack.
        Intent launchIntent = new Intent(this, ActivityRecord.class);
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onDisclaimerAgreeRequested() {
        // The flag is cleared before launching, so the disclaimer is not shown again on later
        // runs.
        SettingsUtils.setIsFirstRun(this, false);
        launchRegistration();
    }

    @Override
    public void onSetupSlow() {
        handleSetupSlow();
    }

    @Override
    public void onSetupTimeout() {
        cancelPendingLaunch();
        // Showing a dialog fragment after the activity has saved its state throws
        // IllegalStateException, so nothing is shown while paused.
        if (resumed) {
            WDialogAlert dialog = WDialogAlert.newInstance(
                    null,
                    getString(R.string.dialog_splash_timeout_title),
                    getString(R.string.dialog_splash_timeout_message),
                    getString(R.string.dialog_splash_button),
                    false);
            dialog.setListener(new WDialogAlert.IAlertDialogListener() {
                @Override
                public void onAlertDialogClosed(String message, boolean isPositiveResult) {
                    ExternalLogger.d(ActivityLauncher.this, "ActivityLauncher", "onSetupTimeout");
                    ActivityLauncher.this.finish();
                }
            });
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    private void handleSetupSlow() {

    }

    private void cancelPendingLaunch() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a timeout arriving during pausing no longer shows the
        // dialog.
        resumed = false;
        super.onPause();
    }

    private void launchRegistration() {
        Intent launchIntent = new Intent(this, ActivityRegister.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivityAfterTimeout(launchIntent);
    }

    private void showDisclaimer() {
        // A finishing activity gets no fragment, since it would be torn down at once.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            FragmentDisclaimer fragment = new FragmentDisclaimer();
            ft.replace(R.id.activity_splash_fragment_container, fragment, FragmentDisclaimer.class.getSimpleName());
            // commitAllowingStateLoss lets the transaction go through even when a setup callback
            // arrives after the activity has saved its state, where commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

}

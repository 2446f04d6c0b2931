/*
 * Hosts the journey-recording screen. It places a FragmentRecord, starts recording through its
 * VanguardRecordingActivity base, and answers that base's callbacks with confirm and alert
 * dialogs. Dialog results come back to the three close callbacks, which tell them apart by the tag
 * each dialog was shown with. Depending on the tag, they delete the journey, stop recording,
 * handle an incident or close the screen. In onResume, the KEY_START extra and
 * ServiceRecordJourney.isRecording decide whether the screen stays open. While it is resumed, a
 * local broadcast receiver closes it once recording has stopped.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.fragments.FragmentRecord;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.ui.activities.VanguardRecordingActivity;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliui.dialogs.WDialogIncidentDetected;
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class ActivityRecord extends VanguardRecordingActivity
        implements FragmentRecord.IStopRecordingListener, WDialogAlert.IAlertDialogListener,
        WDialogConfirm.IConfirmDialogListener, WDialogIncidentDetected.IIncidentDetectedDialogListener
{
    /**
     * Boolean intent extra. When it is true, the first onResume keeps the screen open even if
     * ServiceRecordJourney does not yet report recording.
     */
    public static final String KEY_START = "key_start";

    /**
     * Each dialog is shown with its own tag, and the close callbacks compare against these
     * constants, so no two dialogs may share a tag.
     */
    private static final String confirmShortJourneyTag = "confirmdialog_shortjourney";
    private static final String confirmRecordingTag = "confirmdialog_recording";
    private static final String alertJourneyDeletedTag = "alertdialog_journey_deleted";
    private static final String alertJourneySuccessTag = "alertdialog_journey_success";
    private static final String alertMockLocationTag = "tag_alertdialog_mock";
    private static final String alertNoGpsTag = "tag_alertdialog_no_gps";
    private static final String incidentDetectedTag = "tag_incident_detected";

    /**
     * Set from KEY_START in onCreate and cleared by the first resume that keeps the screen open,
     * so later resumes depend only on whether recording is running.
     */
    private boolean startRequested;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);

        // A missing extra leaves startRequested false, which is the same as an explicit false.
        if(getIntent() != null && getIntent().hasExtra(KEY_START))
            startRequested = getIntent().getBooleanExtra(KEY_START, false);

        //add fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        FragmentRecord fragment = new FragmentRecord();

        transaction.replace(R.id.activity_default_fragment_container, fragment, FragmentRecord.class.getSimpleName());
        transaction.commit();

        // Recording is requested on each creation, after the fragment transaction has been
        // committed.
        startRecording();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Example: opened without KEY_START while nothing is recording, the screen finishes at
        // once and no receiver is registered. Opened with KEY_START true, it stays open and
        // registers the receiver even before the service reports recording.
        if(!startRequested && !ServiceRecordJourney.isRecording())
        {
            finish();
        }
        else
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talvaria.android.vanguard.recording_state_changed_broadcast");
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(recordingStateReceiver, filter);
            startRequested = false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The unregister is wrapped because onResume may have finished the screen without
        // registering; an IllegalArgumentException from that case is ignored.
        try
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(recordingStateReceiver);
        }
        catch(IllegalArgumentException e) {}
    }

    @Override
    public void onConfirmDialogClosed(String tag, boolean positive_clicked)
    {
        // Only a positive click acts. A negative click on either confirm dialog leaves the journey
        // and the recording as they are.
        if(tag.equals(confirmShortJourneyTag))
        {
            if(positive_clicked)
            {
                deleteJourney();
            }
        }
        else if(tag.equals(confirmRecordingTag))
        {
            if(positive_clicked)
            {
                stopRecording();
            }
        }
    }

    @Override
    public void onAlertDialogClosed(String tag, boolean ok_clicked)
    {
        // Each of these four alerts ends the screen when closed, whichever button was used;
        // ok_clicked is not read.
        if(tag.equals(alertJourneyDeletedTag) ||
                tag.equals(alertJourneySuccessTag) ||
                tag.equals(alertMockLocationTag) ||
                tag.equals(alertNoGpsTag))
            finish();
    }

    /**
     * Registered in onResume and removed in onPause, so it only reacts while the screen is in the
     * foreground.
     */
    private BroadcastReceiver recordingStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Both signals must agree before the screen closes: the broadcast's is_recording extra
            // must be false, and ServiceRecordJourney must also report not recording. A broadcast
            // whose extras lack the is_recording key reads as false, and one without extras is
            // ignored.
            if(intent != null &&
                    intent.getAction() != null &&
                    intent.getAction().equals("com.talvaria.android.vanguard.recording_state_changed_broadcast") &&
                    intent.getExtras() != null &&
                    !intent.getExtras().getBoolean("is_recording") &&
                    !ServiceRecordJourney.isRecording())
                ActivityRecord.this.finish();
        }
    };

    @Override
    public void showContinueJourneyWarning()
    {
        WDialogConfirm.newInstance(confirmRecordingTag,
                getString(R.string.dialogconfirm_recording_title),
                getString(R.string.dialogconfirm_recording_message),
                getString(R.string.dialogconfirm_recording_positive),
                getString(R.string.dialogconfirm_recording_negative))
                .show(getSupportFragmentManager(), confirmRecordingTag);
    }

    @Override
    public void showShortJourneyWarning(long minimumJourneyTimeInSeconds)
    {
        // The division is integer division, so seconds are truncated to whole minutes before
        // rounding. For example, 150 seconds gives 2 and the plural message, while 119 seconds
        // gives 1 and the single message.
        int minimumMinutes = Math.round(minimumJourneyTimeInSeconds / 60);
        String confirmDialogMessage;
        if(minimumMinutes == 1)
            confirmDialogMessage = getString(R.string.dialogconfirm_shortjourney_message_single);
        else
            confirmDialogMessage = getString(R.string.dialogconfirm_shortjourney_message_plural,
                    Integer.toString(minimumMinutes));

        // While paused, the dialog is skipped entirely rather than shown later.
        if(!isOnPause())
            WDialogConfirm.newInstance(confirmShortJourneyTag,
                    getString(R.string.dialogconfirm_shortjourney_title),
                    confirmDialogMessage,
                    getString(R.string.dialogconfirm_shortjourney_positive),
                    getString(R.string.dialogconfirm_shortjourney_negative))
                    .show(getSupportFragmentManager(), confirmShortJourneyTag);
    }

    @Override
    public void showMockLocationsWarning()
    {
        WDialogAlert.newInstance(alertMockLocationTag,
                getString(R.string.dialogalert_mocklocations_title),
                getString(R.string.dialogalert_mocklocations_message),
                true)
                .show(getSupportFragmentManager(), alertMockLocationTag);
    }

    @Override
    public void showGPSDisabledWarning()
    {
        WDialogAlert.newInstance(alertNoGpsTag,
                getString(R.string.dialogalert_gpsdisabled_title),
                getString(R.string.dialogalert_gpsdisabled_message),
                true)
                .show(getSupportFragmentManager(), alertNoGpsTag);
    }

    @Override
    public void showDecelerationEventWarning()
    {
        WDialogIncidentDetected.newInstance(incidentDetectedTag,
                getString(R.string.dialogincident_title),
                getString(R.string.dialogincident_message),
                true)
                .show(getSupportFragmentManager(), incidentDetectedTag);
    }

    @Override
    public void cancelDecelerationEventWarning()
    {
        // findFragmentByTag returns null when the incident dialog is not showing.
        // dismissAllowingStateLoss lets the dismiss go ahead even after the activity state has
        // been saved.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(incidentDetectedTag);
        if(dialog != null)
            dialog.dismissAllowingStateLoss();
    }

    @Override
    public void onIncidentDetectedDialogClosed(String dialogTag, int buttonId)
    {
        // Cancel withdraws the alert. Any other button acts on it, passing true only for the
        // emergency button, which also calls the emergency services.
        if(buttonId == WDialogIncidentDetected.BUTTON_CANCEL)
        {
            cancelEventAlert();
        }
        else
        {
            actionEventAlert(buttonId == WDialogIncidentDetected.BUTTON_EMERGENCY);
            if(buttonId == WDialogIncidentDetected.BUTTON_EMERGENCY)
                callEmergencyServices();
        }
    }

    @Override
    public void onRecordingStarted()
    {
        ExternalLogger.i(this,"onRecordingStarted");

    }

    @Override
    public void onRecordingStopped()
    {

    }

    @Override
    public void onJourneyCompleted(boolean deleted, boolean autostop)
    {
        // Deleted and completed journeys get different alerts, but both are skipped while paused.
        // Closing either alert finishes the screen through onAlertDialogClosed.
        if(deleted)
        {
            if(!isOnPause())
                WDialogAlert.newInstance(alertJourneyDeletedTag,
                        getString(R.string.dialogalert_discardedjourney_title),
                        getString(R.string.dialogalert_discardedjourney_message),
                        true)
                        .show(getSupportFragmentManager(), alertJourneyDeletedTag);
        }
        else
        {
            if(!isOnPause())
                WDialogAlert.newInstance(alertJourneySuccessTag,
                        getString(R.string.dialogalert_successfuljourney_title),
                        getString(R.string.dialogalert_successfuljourney_message),
                        true)
                        .show(getSupportFragmentManager(), alertJourneySuccessTag);

        }
    }

    @Override
    public void onLocationChanged(Location location)
    {

    }

    @Override
    public void onFirstLocationReceived(Location location)
    {

    }

    /**
     * The fragment's stop request goes straight to stopRecording, without the confirm dialog that
     * showContinueJourneyWarning displays.
     */
    @Override
    public void onStopRecordingRequested()
    {
        stopRecording();
    }
}

/*
 * Base activity for a journey-recording screen that starts and stops the recording service and
 * relays its local broadcasts to abstract UI callbacks. Receivers for location, recording state
 * and event alerts are registered in onResume and removed in onPause, so their callbacks only
 * arrive while the screen is in the foreground. startRecording runs its battery, mock location and
 * GPS checks before it starts the service with a result receiver. Stopping goes through
 * stopRecording, endJourney and stopRecordingUi, which either broadcasts the stop intent at once
 * or holds it in pendingStopIntent behind the autostart snooze dialog until onSnoozeSelected.
 * decelerationWarningShown records whether the event warning is up, so onResume does not show it a
 * second time.
 */
package com.talvaria.android.vanguard.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.autostart.conditions.Result;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.battery.BatteryMonitor;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogSnoozeAutostart;
import com.talvaria.android.wunelliutilities.BroadcastManager;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;
import com.talvaria.android.wunelliutilities.TelephonyUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public abstract class VanguardRecordingActivity extends FragmentActivity implements WDialogSnoozeAutostart.DialogSnoozeListener, TalvariaResultReceiver.ITalvariaResultReceiver
{
	private static final String TAG = VanguardRecordingActivity.class.getSimpleName();

	/**
	 * Reads the latest location from the service instead of the intent; the first non-null
	 * location after a start also fires onFirstLocationReceived, then every one fires
	 * onLocationChanged.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Location location = ServiceRecordJourney.getLatestLocation();
			if (location != null) {
				if (!firstLocationReceived) {
					firstLocationReceived = true;
					onFirstLocationReceived(location);
				}
				onLocationChanged(location);
			}
		}
	};

	/**
	 * Finishes the screen only when recording has stopped and the broadcast says it was actioned
	 * elsewhere; missing extras default to false, so no finish happens.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean isRecording = intent.getBooleanExtra("is_recording", false);
			boolean actionedOutsideActivity = intent.getBooleanExtra("actioned_outside_activity", false);
			if (!isRecording && actionedOutsideActivity) {
				if ((VanguardRecordingActivity.this == null) || VanguardRecordingActivity.this.isFinishing()) {
					return;
				}
				VanguardRecordingActivity.this.finish();
			}
		}
	};

	private BroadcastReceiver decelerationEventReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			decelerationWarningShown = true;

			showDecelerationEventWarning();
		}
	};

	/**
	 * Cancelled and sending alerts both clear the flag and hide the warning the same way.
	 */
	private BroadcastReceiver eventAlertCancelledReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			decelerationWarningShown = false;
			cancelDecelerationEventWarning();
		}
	};

	private BroadcastReceiver eventAlertSendingReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			decelerationWarningShown = false;
			cancelDecelerationEventWarning();
		}
	};

	/**
	 * Starts true so a start result that arrives before the first onResume does not call
	 * onRecordingStarted.
	 */
	private boolean paused = true;
	private boolean firstLocationReceived = false;
	private boolean decelerationWarningShown = false;

	private boolean journeyDeleted = false;
	private boolean journeyStopRequestedByUser = false;

	/**
	 * Stop broadcast held back while the snooze dialog is open, then sent from onSnoozeSelected.
	 */
	private Intent pendingStopIntent = null;

	@Override
	protected void onResume()
	{
		super.onResume();

		LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("com.talvaria.android.vanguard.recording_location_changed"));
		LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("com.talvaria.android.vanguard.recording_state_changed_broadcast"));

		LocalBroadcastManager.getInstance(this).registerReceiver(decelerationEventReceiver, new IntentFilter("com.talvaria.android.vanguard.eventalert_detected"));
		LocalBroadcastManager.getInstance(this).registerReceiver(eventAlertCancelledReceiver, new IntentFilter("com.talvaria.android.vanguard.eventalert_cancelled"));
		LocalBroadcastManager.getInstance(this).registerReceiver(eventAlertSendingReceiver, new IntentFilter("com.talvaria.android.vanguard.eventalert_sending"));

		// A negative force is the condition used throughout for an active event alert; checking it
		// here shows an alert raised while the receivers were unregistered.
		double force = ServiceRecordJourney.getDecelEventForce();
		if (!decelerationWarningShown && (force < 0)) {
			decelerationWarningShown = true;
			showDecelerationEventWarning();
		}
		paused = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Each unregister has its own try block, so an IllegalArgumentException from one does not
		// skip the rest.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
		}
		catch (IllegalArgumentException e) { /* NOP */ }

		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
		}
		catch (IllegalArgumentException e) { /* NOP */ }

		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(decelerationEventReceiver);
		}
		catch (IllegalArgumentException e) { /* NOP */ }

		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(eventAlertCancelledReceiver);
		}
		catch (IllegalArgumentException e) { /* NOP */ }

		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(eventAlertSendingReceiver);
		}
		catch (IllegalArgumentException e) { /* NOP */ }

		paused = true;
	}

	public boolean isOnPause()
	{
		return paused;
	}

	@Override
	public void onBackPressed()
	{
		// While recording, back never leaves the screen: with no journey ID (-1) stopRecording
		// just calls onRecordingStopped, otherwise a continue warning is shown.
		if (ServiceRecordJourney.isRecording()) {
			if (ServiceRecordJourney.getCurrentJourneyID() == -1) {
				stopRecording();
			}
			else {
				showContinueJourneyWarning();
			}
		}
		else {
			super.onBackPressed();
		}
	}
	
	public void startRecording()
	{
		// Checks run in order and the first one that fails wins; the low battery check applies
		// only when autostart is enabled.
		if(SdkSettingUtil.getBooleanSetting(this, SdkSetting.USE_AUTOSTART) && BatteryMonitor.isBatteryLevelLow(this))
		{
			showLowBatteryWarning();
		}
		else if(!(SystemUtils.isUsingDebugKey(this)) && LocationUtils.areMockLocationsEnabled(this))
		{
			showMockLocationsWarning();
		}
		else if(!LocationUtils.isGpsEnabled(this))
		{
			showGPSDisabledWarning();
		}
		else
		{
			// Reset so the first location after this start fires onFirstLocationReceived again.
			firstLocationReceived = false;

			ExternalLogger.d(this, TAG, "Starting ServiceRecordJourney from VanguardRecordingActivity");
			TalvariaResultReceiver resultReceiver = new TalvariaResultReceiver(new Handler());
			resultReceiver.setReceiver(this);
			// The service class comes from settings, and the receiver travels as an extra so its
			// results come back to onReceiveResult.
			startService(new Intent(this, SettingsUtils.getJourneyRecordServiceDependency(this)).putExtra(AsyncServiceBase.TAG_SERVICE_RECEIVER, resultReceiver));
		}
	}

	public void stopRecording()
	{
		// The journey ID is used as the start time in epoch milliseconds.
		long epoch = ServiceRecordJourney.getCurrentJourneyID();
		int minTime = SettingsUtils.getMinimumJourneyTimeSeconds(this);

		if (epoch != -1) {
			// The division happens in long before the float conversion, so 59999 ms gives 59 s;
			// with a 60 s minimum that shows the short-journey warning.
			float time = (System.currentTimeMillis() - epoch) / 1000;
			if (SettingsUtils.showTooShortTripPopup(this)) {
				if ((time >= minTime)) {
					endJourney(false);
				}
				else {
					showShortJourneyWarning(minTime);
				}
			}
			else {
				endJourney(false);
			}
		}
		else {
			onRecordingStopped();
		}
	}

	@Override
	public void onSnoozeSelected(long snoozeTime)
	{
		// A snooze time of 0 does nothing, and any pending stop intent stays held.
		if(snoozeTime != 0)
		{
			SettingsUtils.setAutostartSnoozeTime(this, snoozeTime);
			AutoStartUtils.setAutostartSnoozeWakeupAlarm(this);

			if(pendingStopIntent != null)
			{
				BroadcastManager.sendLocal(this, pendingStopIntent);
			}
			// also tell the UI that recording has finished
			onJourneyCompleted(journeyStopRequestedByUser, journeyDeleted);
		}
	}

	private void showSnoozeAutostartDialog()
	{
		WDialogSnoozeAutostart snoozeDialog = new WDialogSnoozeAutostart(this, this);

		Window dialogWindow = snoozeDialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
		windowParams.dimAmount = 0.4f;
		// Replaces the window flags outright with FLAG_DIM_BEHIND so the 0.4 dim applies behind
		// the full-screen transparent dialog.
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		snoozeDialog.getWindow().setAttributes(windowParams);
		snoozeDialog.show();
	}

	public void deleteJourney()
	{
		stopRecordingUi(true, false);
		onRecordingStopped();
	}

	public void cancelEventAlert()
	{
		// The cancel broadcast goes out only while an alert is active, that is, while the force is
		// negative.
		double force = ServiceRecordJourney.getDecelEventForce();
		if (force < 0) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.talvaria.android.vanguard.eventalert_cancel"));
			decelerationWarningShown = false;
		}
	}

	public void actionEventAlert(boolean isEmergency)
	{
		double force = ServiceRecordJourney.getDecelEventForce();
		if (force < 0) {
			String alertAction = null;
			if (isEmergency) {
				alertAction = "com.talvaria.android.vanguard.eventalert_emergency";
			}
			else {
				alertAction = "com.talvaria.android.vanguard.eventalert_callme";
			}
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(alertAction));
			decelerationWarningShown = false;
		}
	}

	public void callEmergencyServices()
	{
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL opens the dialer with the emergency number filled in; it does not place the
		// call.
		intent.setData(Uri.parse("tel:" + TelephonyUtils.GetEmergencyNumber(this)));

		startActivity(intent);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{
		// 73810 reaches onRecordingStarted only while resumed; 73809 is handled as an automatic
		// stop, as the log line labels it.
		if (resultCode == 73810) {
			if (!paused) {
				onRecordingStarted();
			}
		}
		else if (resultCode == 73809) {
			ExternalLogger.d(this, TAG, "onReceiveResult AUTOSTOP_REQUIRED");
			endJourney(true);
		}
	}

	private void endJourney(boolean auto)
	{
		// A journey that never had GPS is stopped with the delete flag, and onRecordingStopped is
		// not called for it.
		boolean success = ServiceRecordJourney.hasHadGPS();

		stopRecordingUi(!success, auto);

		if (success) {
			onRecordingStopped();
		}
		firstLocationReceived = false;
	}


	public abstract void onLocationChanged(Location location);

	public abstract void onRecordingStopped();

	public abstract void onRecordingStarted();

	public abstract void onFirstLocationReceived(Location location);

	public abstract void onJourneyCompleted(boolean requestedByUser, boolean auto);

	public abstract void showGPSDisabledWarning();

	public abstract void showMockLocationsWarning();

	public abstract void showShortJourneyWarning(long minTime);

	public abstract void showContinueJourneyWarning();

	public abstract void showDecelerationEventWarning();

	public abstract void cancelDecelerationEventWarning();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Uses a different setting key from the low battery check in startRecording.
		if(SdkSettingUtil.getBooleanSetting(this, SdkSetting.VGDSettingJourneyAutostartEnabled) && BatteryMonitor.isBatteryLevelLow(this))
		{
			showLowBatteryWarning();
		}
	}

	private void showLowBatteryWarning()
	{
		WDialogAlert dialog = WDialogAlert.newInstance("tag-dialog-low-battery-warning", getString(R.string.dialogalert_lowbattery_title), getString(R.string.dialogalert_lowbattery_message), getString(R.string.dialogalert_lowbattery_button), true );

		// The stop with delete goes out before the dialog is shown, and closing the dialog either
		// way finishes the activity.
		stopRecordingUi(true, false);

		dialog.setListener(new WDialogAlert.IAlertDialogListener() {

			@Override
			public void onAlertDialogClosed( String tag, boolean positive ) {
				finish();
			}
		});

		dialog.show(getSupportFragmentManager(), "tag-dialog-low-battery-warning");
	}

	private void stopRecordingUi(boolean delete, boolean auto)
	{
		Intent action = new Intent("com.talvaria.android.vanguard.recording_ui_stop");
		if (delete) {
			action.putExtra("delete_journey", true);
		}

		// The snooze dialog is offered only for stops that are not automatic, with snooze enabled
		// and the autostart conditions returning OK.
		if(!auto && AutoStartUtils.isAutoStartSnoozeEnable(this) && 
				AutoStartUtils.isAutoStartConditionsReached(this, true) == Result.OK)
		{
			// Saves the arguments so onSnoozeSelected can later pass them to onJourneyCompleted in
			// the same order as the immediate branch below.
			journeyDeleted = auto;
			journeyStopRequestedByUser = delete;
			pendingStopIntent = action;
			//Show the popup dialog to set the time to snooze for
			showSnoozeAutostartDialog();
		}
		else
		{
			BroadcastManager.sendLocal(this, action);

			onJourneyCompleted(delete, auto);
		}
	}
}

/*
 * Callbacks through which Setup reports progress, timeouts, termination and which activity to
 * open.
 */
package com.talvaria.android.vanguard.setup;

public interface SetupObserver
{
	void onSetupBegun();
	void onSetupSlow();
	void onSetupTimeout();
	void onSetupTerminate();
	void onLaunchMainActivity();
	void onLaunchRecordingActivity();
	void onLaunchRegistrationActivity();
}

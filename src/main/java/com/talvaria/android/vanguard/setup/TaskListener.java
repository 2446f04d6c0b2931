/*
 * Callback through which each setup step hands its Result back to Setup.
 */
package com.talvaria.android.vanguard.setup;

interface TaskListener
{
	void onTaskResult(SetupTask task, Result result);
}

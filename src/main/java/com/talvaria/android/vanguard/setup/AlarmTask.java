/*
 * Setup step that, on the AsyncTask background thread, schedules the processing and
 * journey-validation alarms through VanguardAlarmManager, then in onPostExecute on the main thread
 * hands its result to the listener, which in Setup is the handler that picks the next step.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;

import com.talvaria.android.vanguard.alarm.VanguardAlarmManager;

class AlarmTask extends SetupTask {

	/*--------------- MEMBERS ---------------*/

	private Context context;
	private TaskListener listener;
	
	/*------------- METHODS ------------------*/

	@Override
	protected Result doInBackground(Void... result) {
		return setAlarms(result);
	}
	
	@Override
	protected void onPostExecute(Result result) {
		handleResult(result);
		return;
	}
	
	public AlarmTask(Context context, TaskListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@SuppressWarnings("unused")
	protected Result setAlarms(Void... args) {
		
		VanguardAlarmManager.SetProcessingAlarm(this.context.getApplicationContext());
		VanguardAlarmManager.SetJourneyValidationAlarm(this.context.getApplicationContext());
	
		// Returns ok unconditionally; nothing from the two scheduling calls is checked.
		return Result.ok();
	}
	
	protected void handleResult(Result result) {
		
		this.listener.onTaskResult(this, result);
	}

    public String getTaskName()
    {
        return  "SetAlarms";
    }
}

/*
 * Rebuilds the start/stop home-screen widget from outside the widget provider, for example after
 * recording state changes. When startRecording is true the widget shows the start label and a tap
 * launches the journey-recording service class that SettingsUtils picks, marked as a manual start.
 * Otherwise it shows the stop label and a tap sends the stop action to
 * PendingIntentToLocalBroadcast. The finished views are handed to WidgetStartStop, which applies
 * them to every placed instance.
 */
package com.talvaria.android.vanguard.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.PendingIntentToLocalBroadcast;

/**
 * Manages the widgets for the app. Sets the start/stop widget's content and click action.
 */

public class VanguardWidgetManager {
	public static void UpdateStartStopWidget(Context ctx, boolean startRecording){
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_startstop);
		PendingIntent pendingIntent;
		if(startRecording){
			Intent intentStart = new Intent(ctx, SettingsUtils.getJourneyRecordServiceDependency(ctx));
			intentStart.putExtra("start_type", VGDJourneyStartType.MANUAL);
			// Request code 0 and no flags mean an equal existing PendingIntent is reused as it is;
			// extras are not part of that comparison.
			pendingIntent = PendingIntent.getService(ctx, 0, intentStart, 0);
			views.setTextViewText(R.id.widget_startstop_tv, ctx.getResources().getString(R.string.widget_startstop_tv_start));
		} else {
			Intent i = new Intent(ctx, PendingIntentToLocalBroadcast.class);
			// This action string matches the one WidgetStartStop.onUpdate builds, so both refresh
			// paths stop recording the same way.
			i.setAction("com.talvaria.android.vanguard.recording_notification_stop");
			pendingIntent = PendingIntent.getBroadcast(ctx, 0, i, 0);
			views.setTextViewText(R.id.widget_startstop_tv, ctx.getResources().getString(R.string.widget_startstop_tv_stop));
		}
		views.setOnClickPendingIntent(R.id.widget_startstop_layout, pendingIntent);
		// The new provider object is only a carrier for pushWidgetUpdate, which reads no instance
		// state.
		new WidgetStartStop().pushWidgetUpdate(ctx.getApplicationContext(), views);
	}
}

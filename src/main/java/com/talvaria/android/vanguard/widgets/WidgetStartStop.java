/*
 * Widget provider for the start/stop widget. On each system update it asks ServiceRecordJourney
 * whether a recording is valid and rebuilds every widget id. While recording, the tap target is
 * the stop broadcast; otherwise it is a manual start of the configured recording service.
 * pushWidgetUpdate lets VanguardWidgetManager replace the views of all instances at once without
 * going through onUpdate.
 */
package com.talvaria.android.vanguard.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.PendingIntentToLocalBroadcast;

public class WidgetStartStop extends AppWidgetProvider {

	/**
	 * Holds only the result of the latest check; onUpdate does not rely on a value from an earlier
	 * call.
	 */
	private boolean recording = false;

	@Override
	public void onEnabled(Context context) {
		// Only records the state; nothing is drawn here, because drawing happens in onUpdate.
		recording = ServiceRecordJourney.isValidRecording();
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int appWidgetIdsLength = appWidgetIds.length;

		for (int i = 0; i < appWidgetIdsLength; i++) {
			final int widgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_startstop);
			PendingIntent pendingIntent;

			// Rechecked for each widget so the label and tap action follow the current recording
			// state.
			recording = ServiceRecordJourney.isValidRecording();
			if(recording){
				final Intent intent = new Intent(context, PendingIntentToLocalBroadcast.class);
				intent.setAction("com.talvaria.android.vanguard.recording_notification_stop");
				// Same request code and action as in VanguardWidgetManager, so both resolve to an
				// equal PendingIntent.
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
				views.setTextViewText(R.id.widget_startstop_tv, context.getResources().getString(R.string.widget_startstop_tv_stop));
			} else {
				final Intent intent = new Intent(context, SettingsUtils.getJourneyRecordServiceDependency(context));
				intent.putExtra("start_type", VGDJourneyStartType.MANUAL);
				pendingIntent = PendingIntent.getService(context, 0, intent, 0);
				views.setTextViewText(R.id.widget_startstop_tv, context.getResources().getString(R.string.widget_startstop_tv_start));
			}

			views.setOnClickPendingIntent(R.id.widget_startstop_layout, pendingIntent);
			// Each id gets its own RemoteViews built in this pass.
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	/**
	 * Targets the provider's ComponentName, so every instance of this widget receives the same
	 * RemoteViews, replacing whatever it showed.
	 */
	public void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		ComponentName myWidget = new ComponentName(context, WidgetStartStop.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

}

/*
 * Builds Google Analytics trackers lazily and caches one per TrackerName in a static map, so
 * repeat calls return the same object. On each first build the shared instance is set to dry-run
 * mode with INFO logging when the app is debug-signed, otherwise to ERROR logging.
 */
package com.talvaria.android.vanguard.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.util.HashMap;

public class Tracking
{

	private static HashMap<TrackerName, Tracker> trackers = new HashMap<>();

	public synchronized static Tracker getTracker(Context context, TrackerName trackerId)
	{
		if (!trackers.containsKey(trackerId))
		{
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);

            boolean debugMode = SystemUtils.isUsingDebugKey(context);

			googleAnalytics.setDryRun(debugMode);
			googleAnalytics.getLogger().setLogLevel(debugMode ? Logger.LogLevel.INFO : Logger.LogLevel.ERROR);

			Tracker t;
			// GLOBAL_TRACKER and ECOMMERCE_TRACKER both use the global_tracker config but are
			// cached as separate trackers.
			if (trackerId == TrackerName.APP_TRACKER)
				t =  googleAnalytics.newTracker(R.xml.app_tracker);
			else
				t =  googleAnalytics.newTracker(R.xml.global_tracker);
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

	public static enum TrackerName
	{
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}

}

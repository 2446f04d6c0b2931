package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderPulses;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * <h1><b><u>RecordPulseUtils.java</b></u></h1> <b><p>Provides helper methods
 * to record pulses, bulk insert pulses in the database and trim pulses from
 * the end of a journey.</p>
 * <ul>
 * <li>{@link RecordPulseUtils#recordSinglePulse(Context, ArrayList, Location, long, int, int, int, int, long, boolean, int, String)}
 * <li>{@link RecordPulseUtils#bulkInsertPulsesSynchronous(Context, ArrayList)}
 * <li>{@link RecordPulseUtils#deletePulsesFromEndOfJourney(Context, long)}
 * <li>{@link RecordPulseUtils#isMonitoringOnFoot(Context)}
 * </ul>
 **/
public class RecordPulseUtils
{
	/**
	 * <b><p>Provides a method to record a pulse. Included is an explanation on
	 * what the method does:</p>
	 * <ol>
	 * <li>Pulses with a location time more than 24 hours ago are ignored.
	 * <li>The location, time, timezone offset, battery status and telemetry
	 * values are added to the list.
	 * <li>Once there are 100 pulses in the list they are bulk inserted and a
	 * new list is returned.
	 * </ol>
	 * </b>
	 * @param context Used to get the context
	 * @param valuesArray The array of {@link ContentValues} objects
	 * @param location The location returned from the location manager
	 * @param currentJourneyID The current journey ID
	 * @param callState Is the device in a call (in one or more states)?
	 * @param accessoryConnected Accessories connected?
	 * @param smsReceived Did we just receive an SMS?
	 * @param smsSent Did we just send an SMS?
	 * @param locationTimeStamp The location time stamp
	 * @param includeBatteryStatus Should the battery status be included?
	 * @param isInteractive Is the screen interactive?
	 * @param runningApplication The name of the running application
	 * @return An updated {@link ContentValues} array list
	 */
	public static ArrayList<ContentValues> recordSinglePulse(Context context, ArrayList<ContentValues> valuesArray, Location location, long currentJourneyID, int callState, int accessoryConnected, int smsReceived, int smsSent, long locationTimeStamp, boolean includeBatteryStatus, int isInteractive, String runningApplication)
	{
		// create the pulse values
		ContentValues values = new ContentValues();

		// ignore pulses older than 24 hours
		if (location.getTime() < System.currentTimeMillis() - 86400000L)
		{
			// 86400000 ms is 24 hours. A skipped pulse is not added and the list is returned
			// unchanged.
			String logStr = String.format("Ignoring pulse as the location object time is >24h ago (Pulse time %1$s)", location.getTime());
			ExternalLogger.i(context, "ServiceRecordSinglePulse", logStr);
		}
		else
		{
			values.put("b", location.getLatitude());
			values.put("c", location.getLongitude());
			// The stored time is the passed timestamp, while the age check above uses the
			// location's own time.
			values.put("d", locationTimeStamp);

			// conversions
			String localTime = ConversionUtils.EpochToLocalTime(locationTimeStamp, TimeZone.getDefault());
			values.put("e", localTime);
			// Expects the local time string to end in a signed offset of four digits: "+0100"
			// becomes "GMT+01:00".
			String formattedTimezone = localTime.substring(localTime.length() - 5);
			values.put("f", "GMT" + formattedTimezone.substring(0, 3) + ":" + formattedTimezone.substring(3));

			// add other parameters
			values.put("g", location.getSpeed());
			// Bearing and accuracy are stored rounded to whole numbers.
			values.put("h", Math.round(location.getBearing()));
			values.put("i", Math.round(location.getAccuracy()));
			values.put("j", location.getAltitude());
			values.put("a", currentJourneyID);

			// see if we should include battery status
			if (includeBatteryStatus)
			{
				IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// A null receiver returns the current sticky battery intent without registering
				// anything.
				Intent batteryStatus = context.registerReceiver(null, iFilter);
				int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// A full battery counts as charging.
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

				// How are we charging?
				int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				// Unplugged or an unlisted plug type stays -1.
				int pluggedType = -1;
				switch (chargePlug)
				{
					case BatteryManager.BATTERY_PLUGGED_AC:
						pluggedType = 1;
						break;
					case BatteryManager.BATTERY_PLUGGED_USB:
						pluggedType = 2;
						break;
					case BatteryManager.BATTERY_PLUGGED_WIRELESS:
						pluggedType = 3;
						break;
				}

				// get the battery status
				int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
				int apiHealth;
				switch (health)
				{
					case BatteryManager.BATTERY_HEALTH_COLD:
						apiHealth = 3;
						break;
					case BatteryManager.BATTERY_HEALTH_DEAD:
						apiHealth = 4;
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						apiHealth = 2;
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						apiHealth = 5;
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						apiHealth = 6;
						break;
					default:
						// Unknown, unspecified failure or a missing extra all map to 1.
						apiHealth = 1;
						break;
				}

				// put the values
				values.put("k", batteryLevel);
				values.put("l", (isCharging)? 1: 0);
				values.put("m", pluggedType);
				values.put("n", apiHealth);
			}
			else
			{
				// add default values
				values.put("k", -1);
				values.put("l", 0);
				values.put("m", -1);
				values.put("n", -1);
			}

			// set the screen state
			values.put("o", isInteractive);

			// finally set the telemetry
			values.put("p", callState);
			values.put("q", accessoryConnected);
			values.put("t", runningApplication);
			valuesArray.add(values);

			// issue a bulk update
			if (valuesArray.size() >= 100)
			{
				// perform a bulk insert
				ServiceInsertPulses.bulkInsertPulsesAsynchronous(context, valuesArray);
				valuesArray = new ArrayList<>();
			}
		}

		return valuesArray;
	}

	/**
	 * <b><p>Provides a method to insert the given pulses into the database in
	 * a single bulk insert.</p></b>
	 * @param context Used to get the context
	 * @param valuesArray The array of {@link ContentValues} objects
	 * @return True if successful otherwise false
	 */
	public static boolean bulkInsertPulsesSynchronous(Context context, ArrayList<ContentValues> valuesArray)
	{
		ContentValues[] inserts;
		boolean result = false;

		// check there are pulses to insert
		if (valuesArray != null && valuesArray.size() != 0)
		{
			inserts = new ContentValues[valuesArray.size()];
			for (int i = 0; i < valuesArray.size(); i++)
				inserts[i] = valuesArray.get(i);

			// attempt the insert
			int insertedCount = context.getContentResolver().bulkInsert(ProviderPulses.getInsertBulk(context), inserts);
			ExternalLogger.v(context, "ServiceRecordSinglePulse", "Bulk insert pulse count: " + String.valueOf(insertedCount));
			// Success only when the provider reports every row inserted.
			if (insertedCount == valuesArray.size())
			{
				ExternalLogger.v(context, "Pulses dumped");
				result = true;
			}
			else
				ExternalLogger.w(context, "ServiceRecordSinglePulse", "Insert doesn't match bulk values passed in. Bulk insert pulse count: " + String.valueOf(insertedCount) + "bulk values count: " + String.valueOf(valuesArray.size()));
		}
		else
			ExternalLogger.w(context, "ServiceRecordSinglePulse", "No bulk insert pulses passed in.");

		return result;
	}

	/**
	 * <b><p>Provides a method to delete the pulses recorded during the final
	 * auto stop time period at the end of a journey.</b>
	 * @param context Used to get the context
	 * @param currentJourneyID The current journey ID to delete the pulses from
	 */
	public static void deletePulsesFromEndOfJourney(Context context, long currentJourneyID)
	{
		// init
		int autoStopSeconds = SettingsUtils.getAutostopTimeSeconds(context);
		ExternalLogger.d(context, "ServiceRecordSinglePulse", "AutoStop - Trimming " + String.valueOf(autoStopSeconds) + " seconds from pulses.");

		// now get the pulses
		long previousEpoch, currentEpoch;
		// Rows are walked from last to first, so this relies on the provider returning the
		// journey's pulses in ascending time with ids rising the same way.
		Cursor cursor = context.getContentResolver().query(Uri.parse(ProviderPulses.getGetPulsesForJourney(context) + "/" + currentJourneyID), null, null, null, null);
		int pulseCount = 0;
		int lastPulseId = 0;
		double runningSeconds = 0.0;
		if (cursor.getCount() > 0)
		{
			try
			{
				if (cursor.moveToLast())
				{
					previousEpoch = 0L;
					while (!cursor.isBeforeFirst())
					{
						// get the pulse epoch
						currentEpoch = cursor.getLong(cursor.getColumnIndex("d"));
						// The last pulse has no later neighbour, so it starts the running total at
						// zero seconds.
						if (previousEpoch > 0L)
						{
							long deltaT = previousEpoch - currentEpoch;
							runningSeconds += ((double) deltaT / 1000);
						}

						// still within the auto stop time?
						if (runningSeconds < autoStopSeconds)
						{
							lastPulseId = cursor.getInt(cursor.getColumnIndex("_id"));
							pulseCount++;
						}

						// reset
						previousEpoch = cursor.getLong(cursor.getColumnIndex("d"));
						cursor.moveToPrevious();
					}
				}
			}
			finally
			{
				// close off the cursor
				cursor.close();
			}

			// got a pulse ID to delete from and for?
			if (lastPulseId > 0)
			{
				ExternalLogger.d(context, "ServiceRecordSinglePulse", "Deleting all pulses following pulse:" + lastPulseId + " should be:" + pulseCount);

				// now delete the pulses
				String KEY_ID = "_id";
				// Deletes only later ids of this journey, so the earliest pulse inside the window
				// is kept and other journeys are untouched.
				String whereClause = "a" + " = ? " + " AND " + KEY_ID + " > ?";
				String[] whereValues = new String[2];
				whereValues[0] = String.valueOf(currentJourneyID);
				whereValues[1] = String.valueOf(lastPulseId);

				// perform the deletion
				int pulsesDeleted = context.getContentResolver().delete(ProviderPulses.getDelete(context), whereClause, whereValues);
				ExternalLogger.v(context, "ServiceRecordSinglePulse", "Pulses successfully deleted, count:" + pulsesDeleted);
			}
		}
		else
			cursor.close();
	}

	/**
	 * <b><p>Provides a method to determine whether we are monitoring on foot.
	 * </p>
	 * @param context Used to get the context
	 * @return True if monitoring on foot is enabled otherwise false
	 */
	public static boolean isMonitoringOnFoot(Context context)
	{
		return SdkSettingUtil.getBooleanSetting(context, SdkSetting.ENABLE_ON_FOOT_MONITORING);
	}
}

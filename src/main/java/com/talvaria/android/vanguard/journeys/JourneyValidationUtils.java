package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderInvalidJourneys;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.MathUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * <h1><b><u>JourneyValidationUtils.java</b></u></h1> <b><p>Provides methods to
 * check if a journey is valid or not. If the journey is invalid this can be
 * recorded in the database.</p>
 * <ul>
 * <li>{@link JourneyValidationUtils#validateJourney(Context, JourneyDataObject, boolean)}
 * <li>{@link JourneyValidationUtils#validateJourneyGps(Context, JourneyDataObject, boolean)}
 * <li>{@link JourneyValidationUtils#logInvalidJourney(Context, String, double, double, int, String, String, long, double, double, double, double, double, double)}
 * </ul>
 **/
public class JourneyValidationUtils
{
	/**
	 * <b><p>Provides a method to create an {@link VGDJourneyError} object that
	 * can be set as a field in the validated {@link JourneyDataObject}. This
	 * consists of checking the number of pulses, the speed, the duration and
	 * the overall distance.</p>
	 * @param context Used to get the context
	 * @param journeyDataObject The {@link JourneyDataObject} object
	 * @param log Should we log as an invalid journey?
	 * @return The {@link VGDJourneyError} object, or null if the journey is valid
	 */
	public static VGDJourneyError validateJourney(Context context, JourneyDataObject journeyDataObject, boolean log)
	{
		// init
		VGDJourneyError vgdJourneyError = null;
		// The early return below covers an empty list only while the minimum pulse setting is
		// above zero; every later step reads the first and last pulse.
		ArrayList<PulseDataObject> listPulses = journeyDataObject.getPulses();
		int minimumPulses = SettingsUtils.getMinimumPulses(context);
		double actualRogueDuration = 0.0;
		double actualRogueDistance = 0.0;
		double actualRogueCount = 0.0;
		double requiredRogueSpeed = 0.0;

		// check minimum number of pulses
		if (listPulses.size() < minimumPulses)
		{
			String vmsg = String.format("Journey %1$s is invalid as it does not have the minimum %2$s pulses", journeyDataObject.getJourneyId(), minimumPulses);
			ExternalLogger.w(context, "JourneyValidationUtils", vmsg);
			vgdJourneyError = new VGDJourneyError(VGDJourneyErrorReason.NotEnoughPulses, vmsg);

			// record the actual and required pulse counts
			actualRogueCount = listPulses.size();
			requiredRogueSpeed = minimumPulses;

			// check if using the debug key
			if (SystemUtils.isUsingDebugKey(context))
				ThreadSafeToast.toast(context, "Debug mode: " + vmsg, Toast.LENGTH_LONG);

			// journeys with no pulses are logged (if specified) and returned here
			String userToken = (UserUtils.isOAuth2Enable(context))? "": UserUtils.getActiveUserToken(context);
			// With no pulses there is no position or pulse time to record, so zero stands for both
			// ends' coordinates and the journey's own start and end epochs supply the local times.
			if (listPulses.size() == 0)
			{
				if (log)
					logInvalidJourney(context, userToken, actualRogueDuration, actualRogueDistance, vgdJourneyError.getError().getValue(), ConversionUtils.EpochToLocalTime(journeyDataObject.getStartTime(), TimeZone.getDefault()), ConversionUtils.EpochToLocalTime(journeyDataObject.getEndTime(), TimeZone.getDefault()), journeyDataObject.getJourneyId(), 0.0, 0.0, 0.0, 0.0, actualRogueCount, requiredRogueSpeed);

				return vgdJourneyError;
			}
		}

		// check speed and calculate distance
		boolean foundFastEnough = false;
		// Reached only with at least one pulse. One pulse gives zero distance; otherwise this is
		// the sum of the straight-line legs between consecutive pulses in list order.
		double overallDistance = 0.0;
		double maximumSpeed = 0.0;
		double requiredSpeed = SettingsUtils.getMinimumSpeed(context);
		for (int i = 0; i < listPulses.size(); i++)
		{
			PulseDataObject currentPulse = listPulses.get(i);
			// A single pulse at or above the required speed is enough; equality passes.
			if (currentPulse.getSpeed() >= requiredSpeed)
				foundFastEnough = true;
			if (currentPulse.getSpeed() > maximumSpeed)
				maximumSpeed = currentPulse.getSpeed();

			// can only calculate the distance if there are 2 or more pulses
			if (i != listPulses.size() - 1)
			{
				PulseDataObject nextPulse = listPulses.get(i + 1);
				overallDistance += LocationUtils.getDistanceInMetresBetweenTwoPoints(currentPulse.getLatitude(), currentPulse.getLongitude(), nextPulse.getLatitude(), nextPulse.getLongitude());
			}
		}
		// The distance is stored on the journey even when validation fails.
		journeyDataObject.setJourneyDistance(overallDistance);

		// if not found to be fast enough record the error
		if (!foundFastEnough)
		{
			String vmsg = String.format("Journey %1$s is invalid as it has not reached the minimum speed of %2$sm/s", journeyDataObject.getJourneyId(), requiredSpeed);
			ExternalLogger.w(context, "JourneyValidationUtils", vmsg);
			// Keeps the first failure found; for a speed failure the actual value recorded is the
			// top speed seen.
			if (vgdJourneyError == null)
			{
				vgdJourneyError = new VGDJourneyError(VGDJourneyErrorReason.NoFastEnoughPulses, vmsg);
				requiredRogueSpeed = requiredSpeed;
				actualRogueCount = maximumSpeed;
			}

			// check if using the debug key
			if (SystemUtils.isUsingDebugKey(context))
				ThreadSafeToast.toast(context, "Debug mode: " + vmsg, Toast.LENGTH_LONG);
		}

		// get the dateCreated fields from the first and last pulses
		long lastPulseTime = listPulses.get(listPulses.size() - 1).getDateCreatedEpochUTC();
		long firstPulseTime = listPulses.get(0).getDateCreatedEpochUTC();
		long overallDuration = lastPulseTime - firstPulseTime;
		long requiredDuration = SettingsUtils.getMinimumJourneyTimeSeconds(context) * 1000;

		// check time
		ExternalLogger.v(context, "JourneyValidationUtils", "Duration:" + String.valueOf(overallDuration) + "/" + String.valueOf(requiredDuration) + "ms");
		if (overallDuration < requiredDuration)
		{
			String vmsg = String.format("Journey %1$s is invalid as the duration is only %2$sms between the start and end points and the minimum journey time is %3$sms", journeyDataObject.getJourneyId(), overallDuration, requiredDuration);
			ExternalLogger.w(context, "JourneyValidationUtils", vmsg);
			// Actual and required are recorded in whole seconds.
			if (vgdJourneyError == null)
			{
				vgdJourneyError = new VGDJourneyError(VGDJourneyErrorReason.DurationTooShort, vmsg);
				actualRogueCount = Math.round(overallDuration / 1000);
				requiredRogueSpeed = Math.round(requiredDuration / 1000);
			}

			// check if using the debug key
			if (SystemUtils.isUsingDebugKey(context))
				ThreadSafeToast.toast(context, "Debug mode: " + vmsg, Toast.LENGTH_LONG);
		}

		// check overall distance is enough
		int requiredDistance = SettingsUtils.getMinimumJourneyDistanceMeters(context);
		ExternalLogger.v(context, "JourneyValidationUtils", "Distance:" + String.valueOf(Math.round(overallDistance)) + "/" + String.valueOf(requiredDistance) + "m");
		if (overallDistance < requiredDistance)
		{
			String vmsg = String.format("Journey %1$s is invalid as its distance of %2$sm has not reached the minimum distance of %3$sm", journeyDataObject.getJourneyId(), MathUtils.RoundDouble(overallDistance), requiredDistance);
			ExternalLogger.w(context, "JourneyValidationUtils", vmsg);
			// Only set when no earlier check failed; the recorded values are metres.
			if (vgdJourneyError == null)
			{
				vgdJourneyError = new VGDJourneyError(VGDJourneyErrorReason.DistanceTooShort, vmsg);
				requiredRogueSpeed = requiredDistance;
				actualRogueCount = overallDistance;
			}

			// check if using the debug key
			if (SystemUtils.isUsingDebugKey(context))
				ThreadSafeToast.toast(context, "Debug mode: " + vmsg, Toast.LENGTH_LONG);
		}

		// try to get the latest pulse
		PulseDataObject lastPulse = listPulses.get(listPulses.size() - 1);
		// The log uses the last pulse as the end position and the first as the start.
		PulseDataObject firstPulse = listPulses.get(0);
		String userToken = (UserUtils.isOAuth2Enable(context))? "": UserUtils.getActiveUserToken(context);

		// log if specified
		if (vgdJourneyError != null && log)
			logInvalidJourney(context, userToken, lastPulse.getLatitude(), lastPulse.getLongitude(), vgdJourneyError.getError().getValue(), firstPulse.getDateCreatedLocal(), lastPulse.getDateCreatedLocal(), journeyDataObject.getJourneyId(), firstPulse.getLatitude(), firstPulse.getLongitude(), overallDistance, overallDuration, actualRogueCount, requiredRogueSpeed);

		return vgdJourneyError;
	}

	/**
	 * <b><p>Provides a method to create an {@link VGDJourneyError} object that
	 * can be set as a field in the validated {@link JourneyDataObject}. This
	 * consists of checking GPS accuracy and the grouping of accurate pulses.</p>
	 * @param context Used to get the context
	 * @param journeyDataObject The {@link JourneyDataObject} object
	 * @param log Should we log as an invalid journey?
	 * @return The {@link VGDJourneyError} object, or null if the journey is valid
	 */
	public static VGDJourneyError validateJourneyGps(Context context, JourneyDataObject journeyDataObject, boolean log)
	{
		// init
		ArrayList<PulseDataObject> listPulses = journeyDataObject.getPulses();
		// Unlike validateJourney, every failed check here sets the error, so when both fail the
		// grouping error is the one returned and logged.
		VGDJourneyError vgdJourneyError = null;
		double actualRogueCount = 0.0;
		double requiredRogueSpeed = 0.0;
		int requiredAccuracyPercentage = SettingsUtils.getMinimumAccuracyPercent(context);
		int requiredAccuracy = (int) SettingsUtils.getLocationAccuracy(context);
		int minimumGrouping = SettingsUtils.getMinimumPulseGrouping(context);
		boolean groupingAchieved = false;
		int accuratePulsesCount = 0;
		int currentGroupingCount = 0;
		double accuracyPercentage;

		// check each pulse
		for (int i = 0; i < listPulses.size(); i++)
		{
			PulseDataObject currentPulse = listPulses.get(i);

			// within the required accuracy?
			if (currentPulse.getHorizontal_accuracy() <= requiredAccuracy)
			{
				accuratePulsesCount++;
				currentGroupingCount++;
			}
			else
			{
				currentGroupingCount = 0;
			}

			// check the current grouping has reached the minimum
			if (currentGroupingCount >= minimumGrouping)
				groupingAchieved = true;
		}

		// calculate the accuracy - this is a bit rough...
		accuracyPercentage = (listPulses.size() == 0)? 0.0: (double) accuratePulsesCount / listPulses.size() * 100;

		// log details
		ExternalLogger.v(context, "JourneyValidationUtils", "AccuracyPercentage:" + String.valueOf(Math.round(accuracyPercentage)) + "%, required:" + String.valueOf(requiredAccuracyPercentage) + "%");
		ExternalLogger.v(context, "JourneyValidationUtils", "Grouping: " + ((groupingAchieved)? "achieved": "not achieved") + ", required:" + String.valueOf(minimumGrouping));

		// check if accuracy percentage is less than the required
		if (accuracyPercentage < requiredAccuracyPercentage)
		{
			String vmsg = String.format("Journey %1$s is invalid as it has not reached the minimum accuracy of %2$s%%", journeyDataObject.getJourneyId(), requiredAccuracyPercentage);
			ExternalLogger.w(context, "JourneyValidationUtils", vmsg);
			actualRogueCount = accuracyPercentage;
			requiredRogueSpeed = requiredAccuracyPercentage;
			vgdJourneyError = new VGDJourneyError(VGDJourneyErrorReason.GPSInaccurate, vmsg);

			// check if using the debug key
			if (SystemUtils.isUsingDebugKey(context))
				ThreadSafeToast.toast(context, "Debug mode: " + vmsg, Toast.LENGTH_LONG);
		}

		// check if grouping achieved
		if (!groupingAchieved)
		{
			String vmsg = String.format("Journey %1$s is invalid as it has not reached the minimum grouping of %2$s pulses with %3$sm accuracy", journeyDataObject.getJourneyId(), minimumGrouping, requiredAccuracy);
			ExternalLogger.w(context, "JourneyValidationUtils", vmsg);
			// The actual value is the length of the run at the end of the journey, not the longest
			// run seen.
			actualRogueCount = currentGroupingCount;
			requiredRogueSpeed = minimumGrouping;
			vgdJourneyError = new VGDJourneyError(VGDJourneyErrorReason.GeneralError, vmsg);

			// check if using the debug key
			if (SystemUtils.isUsingDebugKey(context))
				ThreadSafeToast.toast(context, "Debug mode: " + vmsg, Toast.LENGTH_LONG);
		}

		// with no pulses there is no position or pulse time, so log zeros and the journey's own times
		if (listPulses.size() == 0)
		{
			if (vgdJourneyError != null && log)
				logInvalidJourney(context, (UserUtils.isOAuth2Enable(context))? "": UserUtils.getActiveUserToken(context), 0.0, 0.0, vgdJourneyError.getError().getValue(), ConversionUtils.EpochToLocalTime(journeyDataObject.getStartTime(), TimeZone.getDefault()), ConversionUtils.EpochToLocalTime(journeyDataObject.getEndTime(), TimeZone.getDefault()), journeyDataObject.getJourneyId(), 0.0, 0.0, 0, 0, actualRogueCount, requiredRogueSpeed);

			return vgdJourneyError;
		}

		// try to get the latest pulse
		PulseDataObject lastPulse = listPulses.get(listPulses.size() - 1);
		PulseDataObject firstPulse = listPulses.get(0);
		String userToken = (UserUtils.isOAuth2Enable(context))? "": UserUtils.getActiveUserToken(context);

		// log if specified
		if (vgdJourneyError != null && log)
			logInvalidJourney(context, userToken, lastPulse.getLatitude(), lastPulse.getLongitude(), vgdJourneyError.getError().getValue(), firstPulse.getDateCreatedLocal(), lastPulse.getDateCreatedLocal(), journeyDataObject.getJourneyId(), firstPulse.getLatitude(), firstPulse.getLongitude(), 0, 0, actualRogueCount, requiredRogueSpeed);

		return vgdJourneyError;
	}

	/**
	 * <b><p>Provides a method to log an invalid journey in the database.</p>
	 * <p>Records the start and end positions, the start and end times, the
	 * reason why the journey was discarded and the actual and required
	 * values.</p>
	 * @param context Used to get the context
	 * @param userToken The active user token
	 * @param latitude The end position latitude
	 * @param longitude The end position longitude
	 * @param reason The reason this journey is invalid - see {@link VGDJourneyError}
	 * @param startTimeLocal The start time of rogue journey in local time
	 * @param endTimeLocal The end time of rogue journey in local time
	 * @param journeyId The journey id
	 * @param startLatitude The start latitude
	 * @param startLongitude The start longitude
	 * @param distance The distance of the rogue journey
	 * @param duration The duration of the rogue journey
	 * @param actual The actual value that failed validation
	 * @param required The required value for the failed validation
	 */
	public static void logInvalidJourney(Context context, String userToken, double latitude, double longitude, int reason, String startTimeLocal, String endTimeLocal, long journeyId, double startLatitude, double startLongitude, double distance, double duration, double actual, double required)
	{
		// create the insert data
		ContentValues cv = new ContentValues();
		// Parameter order and column order differ: the end time goes to e and the start time to f.
		cv.put("a", userToken);
		cv.put("b", latitude);
		cv.put("c", longitude);
		cv.put("d", reason);
		cv.put("e", endTimeLocal);
		cv.put("f", startTimeLocal);
		cv.put("g", journeyId);
		cv.put("h", startLatitude);
		cv.put("i", startLongitude);
		cv.put("j", distance);
		cv.put("k", duration);
		cv.put("l", actual);
		cv.put("m", required);
		// The user id is read at insert time, not passed in.
		cv.put("n", UserUtils.getActiveUserId(context));

		// add rogue journey to the database
		context.getApplicationContext().getContentResolver().insert(ProviderInvalidJourneys.getInvalidJourneysNew(context), cv);
	}
}

package com.talvaria.android.vanguard.adna;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

/**
 * Provides functions utilized to supply all automated driver no action functionality
 */
public class ADNAUtils {

    /**
     * Gets the count of the journeys requiring user attention
     * and marks journeys whose wait time has elapsed as EXCEEDED_TIME_THRESHOLD.
     * @param context
     * @return int number of journeys requiring attention
     */
    public static int GetJourneysRequiringAttentionCount(Context context) {
        int journeyCount;

        Uri journeysUri = ProviderJourneys.getJourneyBase(context);

        // columns: a = journey id, j = status, z = user role, q = deleted flag, s = user id
        String []projection = new String[] { "a", "j" };

        // Fetches only journeys with status 3 or 7 whose role is still UNKNOWN, that are not
        // flagged deleted, and that belong to the active user.
        String selection = "j IN ("
                + 3 + ","
                + 7 + ")"
                + " AND " + "z" + " = " + JourneyUtils.eUserRole.UNKNOWN.getValue()
                + " AND " + "q" + " = 0"
                + " AND " + "s" + " = " + UserUtils.getActiveUserId(context);

        Cursor cursor = context.getContentResolver().query(journeysUri, projection, selection, null, null);

        journeyCount = 0;

        try{
            if(cursor.moveToFirst()){
                while (!cursor.isAfterLast()){
                    long journeyId = cursor.getLong(cursor.getColumnIndex("a"));
                    int status = cursor.getInt(cursor.getColumnIndex("j"));

                    // Status 7 journeys always count, and the short-circuit means they are never
                    // checked or updated. Status 3 journeys count only while their wait has not
                    // elapsed. Otherwise the check sets their role, so they drop out of this query
                    // on the next call.
                    if( status == TableHelperJourneys.JOURNEY_STATUS_RETRIEVED_NOT_SCORED
                            || !HasJourneyExceededADNAThreshold(context, journeyId) ){
                        journeyCount++;
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        ExternalLogger.v(context, "ADNAUtils", "GetJourneysRequiringAttentionCount - Found " + journeyCount + " journeys requiring user role setting");
        return journeyCount;
    }

    /**
     * Checks if the supplied journeyId create date exceeds the threshold. If it does,
     * set the journey to journey role EXCEEDED_TIME_THRESHOLD
     *
     * @param context
     * @param journeyId
     * @return boolean true if updated or false otherwise
     */
    public static boolean HasJourneyExceededADNAThreshold(Context context, long journeyId) {
        // The journey id is read as a creation time in epoch milliseconds.
        boolean updated;

        long hoursToSubtract = SettingsUtils.getADNAJourneyDelayHours(context);
        long oneHourInMs = 60 * 60 * 1000;

        // Example: with a delay of 24 hours, the cutoff is now minus 86,400,000 ms.
        final long adnaCutoffTime = System.currentTimeMillis() - (oneHourInMs * hoursToSubtract);

        // A journey exactly at the cutoff counts as elapsed and is updated.
        if(journeyId > adnaCutoffTime){
            updated = false;
            String logmsg = String.format("JourneyID %1$s status: JOURNEY_STATUS_COMPLETE. Journey is awaiting user role. %2$s hours remaining.",
                                                journeyId, String.valueOf(Math.round((journeyId - adnaCutoffTime) / oneHourInMs)));
            ExternalLogger.d(context, logmsg);
        } else{
            String logMsg = String.format("JourneyID %1$s status: JOURNEY_STATUS_COMPLETE. Journey user role not set and wait " +
                    "time of %2$s hours has elapsed. Setting role to EXCEEDED_TIME_THRESHOLD.", journeyId, String.valueOf(hoursToSubtract));

            ExternalLogger.i(context, logMsg);
            ContentValues values = new ContentValues();
            values.put("z", JourneyUtils.eUserRole.EXCEEDED_TIME_THRESHOLD.getValue());

            // associate journey id to identify which row to update in the db
            String uri = ProviderJourneys.getJourneyGetById(context) + "/" + journeyId;
            // The id is part of the URI, so the null selection updates only this journey.
            context.getContentResolver().update(Uri.parse(uri), values, null, null);
            updated = true;;
        }
        return updated;
    }

    /**
     * Marks a journey as DRIVER_ASSUMED when its distance is below the AUTO_VERIFY_JOURNEYS_BELOW
     * setting. A setting of 0 or less turns this off.
     */
    public static void journeyCheckForAutoVerified(Context context, JourneyDataObject jdo) {
        String logmsg;
        int maxDistance = SdkSettingUtil.getIntegerSetting(context, SdkSetting.AUTO_VERIFY_JOURNEYS_BELOW);
        logmsg = "checking for auto validate role, is journey: " + jdo.getJourneyId() + " is distance "
                + String.valueOf(jdo.getJourneyDistance()) + " less than " + String.valueOf(maxDistance);

        ExternalLogger.d(context, logmsg);
        if (maxDistance > 0 && jdo.getJourneyDistance() < maxDistance) {
            logmsg = "journeyid: " + jdo.getJourneyId() + "marked as driver verified.";
            ExternalLogger.d(context, logmsg);
            JourneyUtils.updateJourneyUserRole(context, JourneyUtils.eUserRole.DRIVER_ASSUMED.getValue(), jdo.getJourneyId(), true);
            // Also updates the passed object so it matches the stored role.
            jdo.setJourneyRole(JourneyUtils.eUserRole.DRIVER_ASSUMED.getValue());
        }
    }
}

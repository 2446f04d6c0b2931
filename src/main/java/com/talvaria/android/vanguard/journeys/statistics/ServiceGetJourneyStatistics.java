/*
 * Runs GetJourneyStatistics.fetch in a background service and caches the result as JSON in
 * multiprocess shared preferences. The cache is stored under "json_payload", next to the
 * "user_email" of the user it was saved for. fetchStatistics starts the service with a
 * ResultReceiver wrapping the callback. The callback-free overload supplies a receiver that saves
 * the returned object. The cache is reset to an empty object when no user is active or the stored
 * email differs from the active user's. fetchStatisticsWithDelay does the same fetch one minute
 * later.
 */
package com.talvaria.android.vanguard.journeys.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.MultiprocessPreferences;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.dataobjects.journey.statistics.JourneyStatisticsDataObject;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class ServiceGetJourneyStatistics extends AsyncServiceBase {

    public static final int SERVICE_CODE = 212585405;
    private static final String logTag = ServiceGetJourneyStatistics.class.getSimpleName();

    public static String TAG_SERVICE_RECEIVER = "service_receiver";

    public static void clearData(Context context) {
        // Clearing stores an empty JourneyStatisticsDataObject rather than removing the key, so
        // readers always find a payload. It also records the current user's email.
        saveData(context, new JourneyStatisticsDataObject());
    }

    public static void initializeData(Context context) {
        // Seeds empty data only when nothing is stored yet; an existing payload is kept.
        if (MultiprocessPreferences.getDefaultSharedPreferences(context)
            .getString("json_payload", null) == null) {
            clearData(context);
        }
    }

    public static void fetchStatistics(Context context, TalvariaResultReceiver.ITalvariaResultReceiver callback) {
        UserDataObject activeUser = UserUtils.getActiveUser(context);
        if (activeUser != null) {
            // When the cached statistics belong to a different email, they are wiped before the
            // new fetch starts, so another user's data is not shown while the service runs.
            if (!MultiprocessPreferences.getDefaultSharedPreferences(context)
                .getString("user_email", "")
                .equals(activeUser.getEmail())) {
                clearData(context);
            }
            // new Handler() binds to the calling thread's Looper, so the callback runs on that
            // thread and this must be called from a thread that has a Looper.
            TalvariaResultReceiver resultReceiver = new TalvariaResultReceiver(new Handler());
            resultReceiver.setReceiver(callback);
            Intent intent = new Intent(context, ServiceGetJourneyStatistics.class);
            intent.putExtra(TAG_SERVICE_RECEIVER, resultReceiver);
            context.startService(intent);
        }else {
            clearData(context);
        }
    }

    public static void fetchStatistics(Context context){
        fetchStatistics(context, new TalvariaResultReceiver.ITalvariaResultReceiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // Only replies tagged with SERVICE_CODE and result type 1 are saved; a -1 reply
                // leaves the cache unchanged.
                if (resultCode == SERVICE_CODE) {
                    int resultType = resultData != null ? resultData.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY) : -1;
                    if (resultType == 1) {
                        JourneyStatisticsDataObject statistics = (JourneyStatisticsDataObject)
                            resultData.getSerializable("JOURNEY_STAT_DTO");
                        saveData(context, statistics);
                    }
                }
            }
        });
    }

    private static void saveData(Context context, JourneyStatisticsDataObject journeyStatistics) {
        Gson gson = new Gson();
        String json = gson.toJson(journeyStatistics);
        // The payload and the email are committed separately, payload first. The email recorded is
        // that of whoever is active at save time, not when the fetch began.
        MultiprocessPreferences.getDefaultSharedPreferences(context)
            .edit()
            .putString("json_payload", json).commit();
        UserDataObject activeUser = UserUtils.getActiveUser(context);
        MultiprocessPreferences.getDefaultSharedPreferences(context)
            .edit()
            .putString("user_email", activeUser!=null?activeUser.getEmail():"").commit();
    }

    public static void fetchStatisticsWithDelay(final Context context){
        // The Runnable is posted to the calling thread's Looper and runs after 60,000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchStatistics(context);
            }
        }, 1000 * 60);
    }

    public ServiceGetJourneyStatistics() {
        super(logTag);
    }


    @Override
    protected boolean doServiceWork(ResultReceiver resultReceiver, Intent workIntent) {
        JourneyStatisticsDataObject ret = GetJourneyStatistics.fetch(this);
        // The shown fetch always builds a new object, so failures surface as empty data with
        // hasOnlineData false rather than as result type -1.
        boolean success = (ret != null);

        // Without a receiver the result is dropped, but success is still returned to the base
        // class.
        if (resultReceiver != null) {
            Bundle data = new Bundle();
            if (success) {
                data.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
                data.putSerializable("JOURNEY_STAT_DTO", ret);
            } else
                data.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
            resultReceiver.send(SERVICE_CODE, data);

            ExternalLogger.d(this, logTag, logTag + " complete");
        }
        return success;
    }
}

/*
 * Fetches the dashboard link with an authenticated GET and reports it through a local broadcast
 * instead of a listener. The broadcast goes out on every path, so receivers must check for the
 * link extra to tell success from failure; the returned Boolean mirrors the same outcome.
 */
package com.talvaria.android.vanguard.policy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

/**
 * This async task downloads the dashboard link for a particular user from the server.
 */
public class AsyncTaskGetDashboardLink extends AsyncAuthenticatedTaskBase<Void, Void, Boolean> {
    private static final String TAG = AsyncTaskGetDashboardLink.class.getSimpleName();
    /**
     * Extra key holding the link text; it is present only when the fetch succeeded.
     */
    public static final String POLICY_DASHBOARDLINK = "com.talvaria.android.vanguard.policy.dashlink";
    /**
     * Action of the broadcast sent when the task ends, whether or not a link was obtained.
     */
    public static final String POLICY_DASHBOARDLINK_COMPLETE = "com.talvaria.android.vanguard.policy.dashlinkcomplete";

    public AsyncTaskGetDashboardLink(Context context) {
        super(context);
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) {
        boolean success = false;

        Intent dashlinkIntent = new Intent(POLICY_DASHBOARDLINK_COMPLETE);

        ExternalLogger.v(mContext, TAG, TAG + " started");

        Gson gson = new Gson();

        // With no connection nothing is requested, and the broadcast goes out without the link
        // extra.
        if (HTTPUtils.isHTTPConnectionPossible(mContext, false)) {
            String dashboardApiUrl = SettingsUtils.getServiceBaseUrl(mContext) + "/policy/dashboardlink";
            HTTPRequestResult result = HTTPUtils.processGETRequest(mContext, dashboardApiUrl, false, authenticator, SettingsUtils.getHttpLogger(mContext), false);

            if (result != null && result.getException() == null) {
                // Only status 200 is read; any other status leaves success false.
                if (result.getStatusCode() == 200) {
                    String resultString = StringUtils.convertStreamToString(mContext, result.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                    HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);
                    ExternalLogger.v(mContext, TAG, "resultString:" + resultString);

                    GenericResponse resultObject = gson.fromJson(resultString, GenericResponse.class);
                    if (resultObject != null && resultObject.getResultcode() == 1) {
                        success = true;

                        // The link comes back in the generic response's result message rather than
                        // in a dedicated field.
                        dashlinkIntent.putExtra(POLICY_DASHBOARDLINK, resultObject.getResultmessage());
                        ExternalLogger.v(mContext, "Succesfully fetched dashboard link: " + resultObject.getResultmessage());
                    } else{
                        ExternalLogger.w(mContext, TAG, "Dashboard link get failed");
                    }
                } else{
                    ExternalLogger.w(mContext, TAG, "HTTP status not OK");
                }
            } else{
                ExternalLogger.w(mContext, TAG, "HTTP result exception");
            }
        }

        // Sent after all branches, so anything waiting for the complete action hears back on every
        // outcome, including an exception reported in the result.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(dashlinkIntent);

        return success;
    }
}

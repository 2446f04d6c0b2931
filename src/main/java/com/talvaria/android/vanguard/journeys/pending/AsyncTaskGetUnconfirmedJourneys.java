/*
 * Fetches the number of journeys awaiting confirmation and shows it as the app icon badge.
 * doTaskInBackground stops early with null when the badge setting is off. Otherwise it checks
 * connectivity and sends an authenticated GET, using the base class's authenticator, to the
 * notifications endpoint. It parses an exception-free 200 reply with Gson; any other outcome is
 * logged and yields null. onPostExecute then passes the count to BadgeNotificationUtils, which
 * checks the setting and the logged-in user again before writing the badge.
 */
package com.talvaria.android.vanguard.journeys.pending;

import android.content.Context;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

public class AsyncTaskGetUnconfirmedJourneys extends AsyncAuthenticatedTaskBase<Void, Void, UnconfirmedTripsResponseObject.UnconfirmedTripsResponse> {

    private static final String logTag = AsyncTaskGetUnconfirmedJourneys.class.getSimpleName();

    public AsyncTaskGetUnconfirmedJourneys(Context context) {

        super(context);
    }

    @Override
    protected UnconfirmedTripsResponseObject.UnconfirmedTripsResponse doTaskInBackground(Void... params) {

        // The setting is checked before any logging or network work, and returning null makes
        // onPostExecute do nothing.
        if (!BadgeNotificationUtils.isBadgeNotificationUnconfirmedJourneysEnabled(mContext)) {
            return null;
        }
        

        ExternalLogger.v(mContext, logTag, logTag + " started");

        if (HTTPUtils.isHTTPConnectionPossible(mContext, false)) {
            HTTPRequestResult result = null;
            // The base URL and path are joined here with a leading slash, so the stored base URL
            // is expected to have no trailing slash.
            String url = SettingsUtils.getServiceBaseUrl(mContext) + "/user/me/notifications";

            result = HTTPUtils.processGETRequest(mContext, url, false, authenticator,
                    SettingsUtils.getHttpLogger(mContext), true);

            // A reply counts as good only if the result exists, carries no exception and has
            // status exactly 200; any other status, such as 204 or 304, goes to the bad-response
            // branch.
            if (result != null && result.getException() == null && result.getStatusCode() == 200) {
                String response = StringUtils.convertStreamToString(mContext, result.getStream(),
                        StringUtils.DEFAULT_STREAM_ENCODING);

                Gson gson = new Gson();
                return gson.fromJson(response, UnconfirmedTripsResponseObject.UnconfirmedTripsResponse.class);

            } else {
                ExternalLogger.i(mContext, logTag, "We got bad response from the server.");
            }
        } else {
            ExternalLogger.i(mContext, logTag, "HttpConnection is not available to perform UnconfirmedJourneys request!");
        }

        return null;

    }

    @Override
    protected void onPostExecute(UnconfirmedTripsResponseObject.UnconfirmedTripsResponse response) {

        if (response != null) {
            // For example, a body of {"notifications":{"journeysPendingConfirm":3}} sets the badge
            // to 3. A reply without that key leaves the int at 0, which clears the badge.
            int journeysPendingConfirm = response.getNotifications().getJourneysPendingConfirm();
            BadgeNotificationUtils.setBadgeNotificationValue(mContext, journeysPendingConfirm);

            ExternalLogger.i(mContext, logTag, "We got pending trips to be confirmed: " + journeysPendingConfirm);
        }
    }
}

package com.talvaria.android.vanguard.badges;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderBadges;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GetBadgesRequest;
import com.talvaria.android.vanguard.webservicepojo.GetBadgesResponse;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

/**
 * Wrapper for the webservice /badges/get method. It retrieves from the server:
 * <ol>
 * <li>The badge definitions, which are stored in the local badges table.</li>
 * <li>The user badge progress, which is stored in the local badges table.</li>
 * </ol>
 */
public class AsyncTaskGetAllBadges extends AsyncAuthenticatedTaskBase<Void, Void, Boolean> {

    /**
     * A separate tag from the base class's TAG, which is private there.
     */
    private static final String TAG = AsyncTaskGetAllBadges.class.getSimpleName();

    /**
     * The service code!
     */
    public final static int SERVICE_CODE = 496129;

    /**
     * Method called when the user badges have been loaded from the server.
     */
    public interface IASyncBadgesListener {
        public void onBadgesUpdated();
    }

    /**
     * The listener.
     */
    IASyncBadgesListener listener;

    /**
     * Constructor.
     *
     * @param context  The application context.
     * @param listener The listener class implementing the callback.
     */
    public AsyncTaskGetAllBadges(Context context, IASyncBadgesListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Runs after the base class has set up the authenticator. Returns false if there is no body or
     * connection, on a transport error, on a non-200 status, or on a result code other than 1.
     * Otherwise returns true, even when some badge inserts failed.
     */
    @Override
    protected Boolean doTaskInBackground(Void... params) {
        ExternalLogger.v(mContext, TAG, "AsyncTaskGetAllBadges started");
        // Setup request body to be passed to the webservice
        GetBadgesRequest userRequest = new GetBadgesRequest();
        // With OAuth2 the request body carries no user token; the credentials go only through the
        // authenticator.
        if (!UserUtils.isOAuth2Enable(mContext))
            userRequest.setUsertoken(UserUtils.getActiveUserToken(mContext));

        // Check if at least one badge is present
        Cursor c = mContext.getContentResolver().query(ProviderBadges.getBadgeGetAll(mContext), null, null, null, null);
        // An empty table sends "0" instead of the stored definition timestamp, so the request
        // never depends on a timestamp left from earlier rows.
        if (c.getCount() == 0)
            userRequest.setLatestBadgeTimestamp("0");
        else
            userRequest.setLatestBadgeTimestamp(ConversionUtils.EpochToUtc(SettingsUtils.getBadgeDefinitionTimestamp(mContext)));
        c.close();

        Gson myGson = new Gson();
        String requestBody = myGson.toJson(userRequest);

        // Make sure we actually have a body and a connection
        if (StringUtils.isNullOrWhiteSpace(requestBody) || !HTTPUtils.isHTTPConnectionPossible(mContext, false))
            return false;

        String URL = SettingsUtils.getServiceBaseUrl(mContext) + "/badges/get";
        HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(mContext, URL, false, false, authenticator, requestBody, SettingsUtils.getHttpLogger(mContext));

        // A missing result, any exception or any status other than 200 ends the task before the
        // stream is read.
        if (httpResult == null || httpResult.getException() != null || httpResult.getStatusCode() != 200)
            return false;

        String resultString = StringUtils.convertStreamToString(mContext, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
        HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);
        GetBadgesResponse webserviceResponse = myGson.fromJson(resultString, GetBadgesResponse.class);
        // Only result code 1 counts as success; any other code leaves the local table untouched.
        if (webserviceResponse == null || webserviceResponse.getResultcode() != 1)
            return false;

        //We have now received the response.

        // Process badges that are included in the response and update the badge definitions table in the local database
        if (webserviceResponse.getBadgeDefinitions() != null) {
            ExternalLogger.v(mContext, TAG, String.format("Updating %d badge definitions...", webserviceResponse.getBadgeDefinitions().size()));
            boolean badgeDefinitionSuccess = true;
            for (GetBadgesResponse.BadgeDefinition definition : webserviceResponse.getBadgeDefinitions()) {
                // Update a badge definition
                ContentValues values = new ContentValues();
                values.put("d", StringUtils.joinDoubleListWithSeparator(definition.getBadgeLevels(), ","));
                values.put("l", definition.getBadgeType());
                // Null dependencies are stored as an empty string rather than omitted, so an
                // update also clears any earlier list.
                if (definition.getBadgeDependencies() != null)
                    values.put("e", StringUtils.joinIntegerListWithSeparator(definition.getBadgeDependencies(), ","));
                else
                    values.put("e", "");
                // A null isImperial is stored as SQL NULL; true and false are stored as 1 and 0.
                values.put("b", definition.getIsImperial() == null ? null : (definition.getIsImperial() ? 1 : 0));
                // The row is updated first. An insert happens only when no row matched this ID,
                // and it reuses the same values plus the ID and the active user ID.
                int numRowsUpdated = mContext.getContentResolver().update(Uri.parse(ProviderBadges.getBadgesGetById(mContext) + "/" + definition.getBadgeID()), values, null, null);
                if (numRowsUpdated < 1) {
                    // The badge doesn't exist in the database. Let's add it

                    values.put("a", definition.getBadgeID());
                    values.put("l", definition.getBadgeType());
                    int userId = UserUtils.getActiveUserId(mContext);
                    values.put("k", userId);
                    Uri result = mContext.getContentResolver().insert(ProviderBadges.getBadgesNew(mContext), values);
                    if (result == null) {
                        badgeDefinitionSuccess = false;
                        ExternalLogger.e(mContext, TAG, String.format("Error updating badge ID %d definition for user ID %d", definition.getBadgeID(), userId));
                    } else {
                        ExternalLogger.v(mContext, TAG, String.format("Updated badge ID %d definition for user ID %d", definition.getBadgeID(), userId));
                    }
                } else {
                    ExternalLogger.v(mContext, TAG, String.format("Updated badge ID %d definition", definition.getBadgeID()));
                }
            }
            // The timestamp advances only if every insert succeeded, so after a failure the next
            // request still sends the older timestamp.
            if (badgeDefinitionSuccess && webserviceResponse.getBadgeDefinitionsTimestamp() != null)
                SettingsUtils.setBadgeDefinitionTimestamp(mContext, ConversionUtils.UTCToEpoch(mContext, webserviceResponse.getBadgeDefinitionsTimestamp(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
        }

        // Process badge progress and update it in the local database
        if (webserviceResponse.getBadgeProgress() != null) {
            // Progress only updates existing rows. An ID with no matching row changes nothing, and
            // the update count is not checked.
            for (GetBadgesResponse.BadgeProgress progress : webserviceResponse.getBadgeProgress()) {
                ContentValues values = new ContentValues();
                values.put("c", progress.getProgress());
                values.put("f", progress.getLastLevelJourneyID());
                // A blank achieved time leaves "g" unchanged instead of overwriting it.
                if (!StringUtils.isNullOrWhiteSpace(progress.getLastLevelAchievedDTM()))
                    values.put("g", ConversionUtils.UTCToEpoch(mContext, progress.getLastLevelAchievedDTM(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                mContext.getContentResolver().update(Uri.parse(ProviderBadges.getBadgesGetById(mContext) + "/" + progress.getBadgeID()), values, null, null);
            }
        }

        return true;
    }

    /**
     * The listener is called whatever the result, including false or null.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (mContext != null) {
            if (listener != null)
                listener.onBadgesUpdated();
        }
    }
}

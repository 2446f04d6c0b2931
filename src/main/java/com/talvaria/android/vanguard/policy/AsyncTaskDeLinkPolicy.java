/*
 * Asks the server to unlink one policy, then rebuilds the local policy table from the list the
 * server sends back. It runs as an authenticated background task: doTaskInBackground posts the
 * JSON request, deletes the stored policies and re-inserts the remaining ones, and onPostExecute
 * passes the true or false outcome to the listener given at construction.
 */
package com.talvaria.android.vanguard.policy;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.dataobjects.PolicyDetailsDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderPolicies;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.DelinkPolicyRequest;
import com.talvaria.android.vanguard.webservicepojo.GetPolicyResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncTaskDeLinkPolicy extends AsyncAuthenticatedTaskBase<DelinkPolicyDetailsArgs, Void, Boolean> {
    private static final String TAG = com.talvaria.android.vanguard.policy.AsyncTaskDeLinkPolicy.class.getSimpleName();
    IAsyncTaskDeLinkPolicyListener listener;
    public static final int SERVICE_CODE = 496129;

    public AsyncTaskDeLinkPolicy(Context context, IAsyncTaskDeLinkPolicyListener iASyncDeLinkPolicyListener) {
        super(context);
        listener = iASyncDeLinkPolicyListener;
    }

    @Override
    protected Boolean doTaskInBackground(DelinkPolicyDetailsArgs... delinkPolicyDetailsArgses) {
        // Only the first argument is read, so execute must be given at least one
        // DelinkPolicyDetailsArgs.
        DelinkPolicyDetailsArgs args = delinkPolicyDetailsArgses[0];
        boolean success = false;
        // The active user is read once here and used later when re-inserting the remaining
        // policies.
        int userid = UserUtils.getActiveUserId(mContext);
        ExternalLogger.v(mContext, TAG, "AsyncTaskDeLinkPolicy started");
        DelinkPolicyRequest objRequest = args.getObjRequest();
        Gson gson = new Gson();
        String jsonString = gson.toJson(objRequest);
        ExternalLogger.i(mContext, TAG, "jsonString:" + jsonString);
        // Returns false without any network call when the request serialises to blank text or no
        // connection is possible.
        if (StringUtils.isNullOrWhiteSpace(jsonString) || !HTTPUtils.isHTTPConnectionPossible(mContext, false)) {
            return success;
        }
        String serviceUrl = SettingsUtils.getServiceBaseUrl(mContext);
        String getPolicyApiUrl = "/policy/delink";
        String url = serviceUrl + getPolicyApiUrl;
        // The request goes to the service base URL plus /policy/delink and is signed through the
        // authenticator inherited from the base task.
        HTTPRequestResult result = HTTPUtils.processJSONRequest(mContext, url, false, false, authenticator, jsonString, SettingsUtils.getHttpLogger(mContext));
        if (result == null || result.getException() != null) {
            ExternalLogger.w(mContext, TAG, String.format("http exception de-link policy number %s", objRequest.getPolicyNumber()));
            return success;
        }
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            String resultString = StringUtils.convertStreamToString(mContext, result.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
            HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);
            GetPolicyResponse resultObject = gson.fromJson(resultString, GetPolicyResponse.class);
            // A result code of 1 is the only response treated as success; any other code, or a
            // body that parses to null, logs a failure and returns false.
            if (resultObject != null && resultObject.getResultcode() == 1) {
                Uri whereClause = ProviderPolicies.getDeletePoliciesForUser(mContext);
                // Deletes all stored policies for the user before re-inserting, so the local table
                // ends up matching the server's list; if re-insertion then fails, the table is
                // left without them and false is returned.
                mContext.getContentResolver().delete(whereClause, null, null);
                ExternalLogger.d(mContext, TAG, String.format("Policy %s successfully de-linked.", objRequest.getPolicyNumber()));
                // Starts true so that a null or empty list counts as success: unlinking the user's
                // last policy leaves nothing to insert.
                boolean inserted = true;
                ArrayList<PolicyDetailsDataObject>list = resultObject.getPolicies();
                if (list != null) {
                    if(list.size()>0) {
                        ExternalLogger.i(mContext, TAG, "re-inserting new policies:" + String.valueOf(list.size()));
                        inserted = PolicyUtils.insertCompletePolicy(mContext, list, userid);
                    }
                }
                if (!inserted) {
                    ExternalLogger.w(mContext, TAG, "Error attempting to re-insert remaining policies");
                } else {
                    success = true;
                }
            } else {
                ExternalLogger.w(mContext, TAG, String.format("response fail de-link policy number %s", objRequest.getPolicyNumber()));
            }
        } else {
            ExternalLogger.w(mContext, TAG, String.format("http fail de-link policy number %s", objRequest.getPolicyNumber()));
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The call is skipped when either the listener or the context is null, and the outcome is
        // then dropped.
        if(mContext!= null && listener != null) {
            listener.onPolicyDeLinked(result);
        }
    }

    public interface IAsyncTaskDeLinkPolicyListener {
        public void onPolicyDeLinked(boolean result);
    }
}

/*
 * Downloads the active user's policies from the server, replaces the locally stored set with them
 * and announces the outcome through a local broadcast. The authenticated request is a user object
 * that carries the user token only when OAuth2 is off. The broadcast always goes out with a
 * success flag and the number of policies the server returned, whether or not the fetch got that
 * far.
 */
package com.talvaria.android.vanguard.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.dataobjects.PolicyDetailsDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderPolicies;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericUserRequest;
import com.talvaria.android.vanguard.webservicepojo.GetPolicyResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncTaskGetPolicyDetails extends AsyncAuthenticatedTaskBase<Void, Void, Boolean> {
    private static final String TAG = AsyncTaskGetPolicyDetails.class.getSimpleName();

    /**
     * Action of the broadcast sent at the end of every run.
     */
    public static final String POLICY_DETAILS_SYNCHRONISED = "com.talvaria.android.vanguard.policy.policy_details_synchronised";
    /**
     * Boolean extra: true only if the server answered with result code 1 and the policies were
     * stored, or none were returned.
     */
    public static final String POLICY_DETAILS_SYNCHRONISED_SUCCESS = "com.talvaria.android.vanguard.policy.policy_details_synchronised_success";
    /**
     * Int extra: the size of the server's policy list, or 0 when no list was received; it is set
     * before insertion, so it can be non-zero on failure.
     */
    public static final String POLICY_DETAILS_SYNCHRONISED_POLICY_COUNT = "com.talvaria.android.vanguard.policy.policy_details_synchronised_policy_count";
    public static final int SERVICE_CODE = 496129;

    public AsyncTaskGetPolicyDetails(Context context) {
        super(context);
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) {
        int userId = UserUtils.getActiveUserId(mContext);
        int policyCount = 0;
        boolean success = false;
        ExternalLogger.v(mContext, TAG, "AsyncTaskGetPolicyDetails started");

        GenericUserRequest userRequest = new GenericUserRequest();
        // With OAuth2 enabled the token field stays unset, and the request still goes out as an
        // empty user object.
        if (!UserUtils.isOAuth2Enable(mContext)) {
            userRequest.setUsertoken(UserUtils.getActiveUserToken(mContext));

        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(userRequest);
        // the request may carry the user token, so its content is not logged
        ExternalLogger.v(mContext, TAG, "jsonString prepared");

        // With no connection or a blank request body the network block is skipped, and the
        // broadcast reports false with a count of 0.
        if (!StringUtils.isNullOrWhiteSpace(jsonString) && HTTPUtils.isHTTPConnectionPossible(mContext, false)) {
            String getPolicysApiBaseUrl = SettingsUtils.getServiceBaseUrl(mContext);
            String getPolicyApiUrl = "/policy/getpolicies";

            String url = getPolicysApiBaseUrl + getPolicyApiUrl;
            HTTPRequestResult result = HTTPUtils.processJSONRequest(mContext, url, false, false, authenticator, jsonString, SettingsUtils.getHttpLogger(mContext));

            if (result == null || result.getException() != null) {
                ExternalLogger.w(mContext, TAG, "http result exception");
            } else {
                if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String resultString = StringUtils.convertStreamToString(mContext, result.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                    HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);
                    ExternalLogger.v(mContext, TAG, "resultString: " + resultString);

                    GetPolicyResponse resultObject = gson.fromJson(resultString, GetPolicyResponse.class);
                    if (resultObject != null && resultObject.getResultcode() == 1) {
                        //delete existing policy info
                        Uri whereClause = ProviderPolicies.getDeletePoliciesForUser(mContext);
                        // Stored policies are deleted before the new list is inserted, so a later
                        // insert failure leaves the user with none stored locally.
                        mContext.getContentResolver().delete(whereClause, null, null);

                        ArrayList<PolicyDetailsDataObject> list = resultObject.getPolicies();
                        policyCount = list == null ? 0 : list.size();

                        // An empty or missing list is treated as success: the user simply has no
                        // policies, and the deletion above has already cleared the old ones.
                        if(policyCount == 0){
                            ExternalLogger.v(mContext, TAG, "No policies received from server. Assuming success.");
                            success = true;
                        }
                        else
                            if (!PolicyUtils.insertCompletePolicy(mContext, list, userId)) {
                                // Example: the server returns 3 policies and insertion fails, so
                                // the broadcast carries success false and count 3.
                                ExternalLogger.w(mContext, TAG, "Error inserting policy details");
                            }
                            else {
                                ExternalLogger.v(mContext, TAG, String.format("Successfully inserted %1$s new policies",  list.size()));
                                success = true;
                            }
                    }
                    else {
                        ExternalLogger.w(mContext, TAG, "result code not successful");
                    }
                }
                else {
                    ExternalLogger.w(mContext, TAG, "http status not ok");
                }
            }
        }

        Intent i = new Intent(POLICY_DETAILS_SYNCHRONISED);
        i.putExtra(POLICY_DETAILS_SYNCHRONISED_SUCCESS, success);
        i.putExtra(POLICY_DETAILS_SYNCHRONISED_POLICY_COUNT, policyCount);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);

        return success;
    }
}

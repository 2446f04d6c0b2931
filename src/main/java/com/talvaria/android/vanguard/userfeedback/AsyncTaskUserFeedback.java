/*
 * Sends a user's rating and feedback text as JSON to the service's /user/feedback endpoint on a
 * background thread and reports the outcome to a TalvariaResultReceiver. doTaskInBackground builds
 * and serializes the request, posts it when a connection is possible, and turns the reply into a
 * pair of result code and message. onPostExecute then copies that pair into a Bundle and sends it
 * with TASK_CODE.
 */
package com.talvaria.android.vanguard.userfeedback;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.UserFeedbackRequest;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.net.HttpURLConnection;

public class AsyncTaskUserFeedback extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>> {
    /**
     * Request code passed with the result Bundle so that the receiver can identify this task.
     */
    public static final int TASK_CODE = 99999999;

    private static final String LOG_TAG = AsyncTaskUserFeedback.class.getSimpleName();
    private TalvariaResultReceiver resultReceiver;
    private int rating;
    private String feedback;

    public AsyncTaskUserFeedback(Context context, TalvariaResultReceiver resultReceiver, int rating, String feedback) {
        super(context);
        this.resultReceiver = resultReceiver;
        this.rating = rating;
        this.feedback = feedback;
    }

    @Override
    protected Pair<Integer, String> doTaskInBackground(Void... params) {
        ExternalLogger.v(mContext, LOG_TAG, "AsyncTaskUserFeedback started");

        Pair<Integer, String> toReturn;

        UserFeedbackRequest feedbackRequest = new UserFeedbackRequest();
        // The user token is put in the body only when OAuth2 is off; with OAuth2 on, the token
        // field is left unset.
        if (!UserUtils.isOAuth2Enable(mContext)) {
            feedbackRequest.setUsertoken(UserUtils.getActiveUserToken(mContext));
        }
        feedbackRequest.setRating(rating);
        feedbackRequest.setFeedback(feedback);

        // Serialize to a json string
        Gson gson = new Gson();
        String jsonString = gson.toJson(feedbackRequest);
        // The request may carry the user token, so only its size is logged
        ExternalLogger.v(mContext, LOG_TAG, "jsonString length: " + jsonString.length());

        // Send results to web service
        if (!StringUtils.isNullOrWhiteSpace(jsonString) && HTTPUtils.isHTTPConnectionPossible(mContext, false)) {
            String mUrl = SettingsUtils.getServiceBaseUrl(mContext) + "/user/feedback";
            ExternalLogger.v(mContext, LOG_TAG, "url: " + mUrl);

            HTTPRequestResult ret =
                    HTTPUtils.processJSONRequest(mContext,
                            mUrl,
                            false,
                            false,
                            authenticator,
                            jsonString,
                            SettingsUtils.getHttpLogger(mContext));

            // Success needs a non-null result, no stored exception and HTTP 200; anything else
            // gives code 0 with the retry message.
            if (ret != null && ret.getException() == null && ret.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String resultString = StringUtils.convertStreamToString(mContext,
                        ret.getStream(),
                        StringUtils.DEFAULT_STREAM_ENCODING);
                HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);
                ExternalLogger.v(mContext, LOG_TAG, "resultString: " + resultString + ", http code: " + ret.getStatusCode());
                GenericResponse genericResponse = gson.fromJson(resultString, GenericResponse.class);
                // Gson returns null for an empty body, and that case gets the same retry message
                // as an HTTP failure.
                if (genericResponse == null) {
                    toReturn = new Pair<>(0,
                            "Feedback submission was unsuccessful at this time. Please try again later");
                } else {
                    toReturn = new Pair<>(genericResponse.getResultcode(),
                            genericResponse.getResultmessage());
                }
            } else {
                toReturn = new Pair<>(0,
                        "Feedback submission was unsuccessful at this time. Please try again later");
            }
        } else {
            // A missing connection gets NO_INTERNET_CONNECTION, a different code from the 0 used
            // for server or HTTP failures.
            toReturn = new Pair<>(HTTPUtils.NO_INTERNET_CONNECTION,
                    "No internet connection");
        }

        return toReturn;
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        super.onPostExecute(result);

        // When the context or receiver is null, no Bundle is sent and the result pair is dropped.
        if(mContext != null && resultReceiver != null) {
            Bundle resultData = new Bundle();
            resultData.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
            resultData.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);
            resultReceiver.send(TASK_CODE, resultData);
        }
    }
}

/*
 * Runs the OAuth token request as a background task and delivers its Bundle to a result receiver.
 * doTaskInBackground calls performLogin off the main thread. onPostExecute passes the returned
 * Bundle to sendResult, which sends it with the code that UserSessionManager.onReceiveResult
 * handles together with the plain login task.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;

import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

class AsyncTaskOauthUserLogin extends AsyncAuthenticatedTaskBase {

    private final TalvariaResultReceiver resultReceiver;
    private final UserDataObject loginDetails;

    AsyncTaskOauthUserLogin(Context context, TalvariaResultReceiver resultReceiver, UserDataObject loginDetails) {
        super(context);
        this.resultReceiver = resultReceiver;
        this.loginDetails = loginDetails;
    }

    @Override
    protected Object doTaskInBackground(Object[] params) {
        // Neither this nor the token request reads the params.
        return performLogin();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast relies on doTaskInBackground returning performLogin's Bundle.
        sendResult((Bundle) result);
    }

    protected Bundle performLogin(Void... params) {
        AsyncTaskOauthTokenRequest oauthTokenRequest = new AsyncTaskOauthTokenRequest(mContext, loginDetails);
        return oauthTokenRequest.requestAccessToken();
    }

    protected void sendResult(Bundle result) {
        // When either the context or the receiver is null, nothing is sent and the login outcome
        // is dropped.
        if (mContext != null && resultReceiver != null) {
            // OAuth user login task code
            resultReceiver.send(1314223, result);
        }
    }
}

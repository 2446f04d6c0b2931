/*
 * Registers a full user in the background. When the ENABLE_OAUTH2 setting is on, a successful
 * registration is followed by an OAuth token request that uses the same details. registerUser runs
 * RegisterFullUserTask with the inherited authenticator. onPostExecute forwards the resulting
 * Bundle, and sendResult delivers it with the code that UserSessionManager maps to its full
 * registration callbacks.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

class AsyncTaskRegisterFullUser extends AsyncAuthenticatedTaskBase {

    private final TalvariaResultReceiver resultReceiver;
    private final UserDataObject registrationDetails;

    AsyncTaskRegisterFullUser(Context context, TalvariaResultReceiver resultReceiver, UserDataObject registrationDetails) {
        super(context);
        this.resultReceiver = resultReceiver;
        this.registrationDetails = registrationDetails;
    }

    @Override
    protected Object doTaskInBackground(Object[] params) {
        return registerUser();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((Bundle) result);
    }

    protected Bundle registerUser(Void... params) {
        RegisterFullUserTask task = new RegisterFullUserTask(mContext, registrationDetails, authenticator);
        // The returned Bundle must be non-null, because getInt is called on it directly.
        Bundle result = task.registerFullUser();
        // getInt defaults to -1, so a Bundle without a result type counts as failure and skips the
        // token request. Example: registration gives 1 with OAuth2 on, so a token request is made;
        // if that request gives 1, the registration Bundle is returned.
        if(result.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1) == 1 &&
                SdkSettingUtil.getBooleanSetting(mContext, SdkSetting.ENABLE_OAUTH2)){
            AsyncTaskOauthTokenRequest oauthTokenRequest = new AsyncTaskOauthTokenRequest(mContext, registrationDetails);
            Bundle tokenResult = oauthTokenRequest.requestAccessToken();
            // a failed token request is reported instead of the registration result
            if(tokenResult.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1) != 1){
                return tokenResult;
            }
        }
        return result;
    }

    protected void sendResult(Bundle result) {
        // Nothing is sent when the context or the receiver is null.
        if (mContext != null && resultReceiver != null) {
            // full user registration task code
            resultReceiver.send(10151607, result);
        }
    }
}

package com.talvaria.android.vanguard.users;

import android.os.Bundle;

/**
 * Results of the UserSessionManager requests. The Bundle is the result data of the request and may
 * be null.
 */
public interface IUserSessionManager {
    void onRegistrationAnonSuccess(Bundle resultInfo);

    void onRegistrationAnonFail(Bundle optionalErrorInfo);

    void onRegistrationFullSuccess(Bundle resultInfo);

    void onRegistrationFullFail(Bundle optionalErrorInfo);

    void onUserUpdateSuccess(Bundle resultInfo);

    void onUserUpdateFail(Bundle optionalErrorInfo);

    void onLoginSuccess(Bundle resultInfo);

    void onLoginFail(Bundle optionalErrorInfo);

    void onLoggedOutSuccess(Bundle resultInfo);

    void onLoggedOutFail(Bundle optionalErrorInfo);

    void onForgotPasswordSuccess(Bundle resultInfo);

    void onForgotPasswordFail(Bundle optionalErrorInfo);

    void onDeActivateSuccess(Bundle resultInfo);

    void onDeActivateFail(Bundle optionalErrorInfo);
}

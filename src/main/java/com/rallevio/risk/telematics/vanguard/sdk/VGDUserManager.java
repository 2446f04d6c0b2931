/*
 * Bridges the SDK's user API to a UserSessionManager, turning each session callback's result
 * Bundle into a VGDError, or null on success, for the caller's ICompleteListener. Every public
 * action first stores its listener in the shared completeListener field, and the session callbacks
 * report to whatever listener is stored when they fire, so a later call replaces the listener of
 * an earlier one that is still pending. A successful login does not complete at once: it runs
 * InitialTasks and completes from that task's device-creation result. startUserSessionWithToken
 * and the login path share runInitialTasks.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;
import android.os.Bundle;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDUserManager;
import com.talvaria.android.vanguard.InitialTasks;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.users.IUserSessionManager;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class VGDUserManager implements IVGDUserManager {

    private final Context context;
    private final String logTag = VGDUserManager.class.getSimpleName();
    /**
     * Overwritten by userLogin, logout and startUserSessionWithToken; read by every session
     * callback. It may be null, so each callback checks it first.
     */
    private ICompleteListener completeListener;

    private UserSessionManager sessionManager = null;

    public VGDUserManager(final Context context){

        this.context = context;

        // All callbacks except onLoginSuccess report errorFromResult(data), so a "Fail" callback
        // still yields null if its Bundle is null or carries result type 1.
        sessionManager = new UserSessionManager(context, new IUserSessionManager() {
            @Override
            public void onRegistrationAnonSuccess(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onRegistrationAnonFail(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onRegistrationFullSuccess(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onRegistrationFullFail(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onUserUpdateSuccess(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onUserUpdateFail(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onLoginSuccess(Bundle data) {
                // The login result Bundle is not inspected here; the listener hears only the
                // outcome of the initial device tasks.
                runInitialTasks(completeListener);
            }

            @Override
            public void onLoginFail(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onLoggedOutSuccess(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onLoggedOutFail(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onForgotPasswordSuccess(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onForgotPasswordFail(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onDeActivateSuccess(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }

            @Override
            public void onDeActivateFail(Bundle data) {
                if (completeListener != null) {
                    completeListener.onComplete(errorFromResult(data));
                }
            }
        });
    }

    /**
     * For example, a Bundle with result type -1 and message "x" yields VGDError(-1, "x"), while a
     * null Bundle yields null and so reads as success.
     */
    private VGDError errorFromResult(Bundle data){
        VGDError error = null;
        // A result type of 1 means success
        if (data != null && data.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY) != 1){

            error = new VGDError(data.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY), data.getString(TalvariaResultReceiver.RESULT_MESSAGE_KEY));

        }
        return error;
    }

    @Override
    public void startUserSessionWithToken(String refreshToken, ICompleteListener listener) {

        completeListener = listener;
        // getCurrentUser creates and stores a blank user when none is active, so user is never
        // null here.
        UserDataObject user = getCurrentUser();
        // Without valid service info, store the refresh token and run the initial tasks
        if(!user.hasValidServiceInfo()){
            user.setRefreshToken(refreshToken);
            UserUtils.updateUserOnDevice(context, user);
            runInitialTasks(listener);
        } else if (listener != null) {
            // A user that already has valid service info is left untouched, and the refresh token
            // passed in is ignored.
            listener.onComplete(null);
        }
    }

    /**
     * The listener is captured as a parameter rather than read from completeListener, so a later
     * call that replaces the field does not redirect this task's result.
     */
    private void runInitialTasks(final ICompleteListener listener){
        new InitialTasks(context, new AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener() {
            @Override
            public void onDeviceCreated(String message) {
                if(listener != null) {
                    listener.onComplete(null);
                }
            }

            @Override
            public void onDeviceCreationFailed(int httpStatusCode, String message) {
                if(listener != null) {
                    // The HTTP status code becomes the VGDError code, with the failure message
                    // passed through.
                    listener.onComplete(new VGDError(Integer.valueOf(httpStatusCode), message));
                }
            }
        });
    }

    @Override
    public void userLogin(UserDataObject user, ICompleteListener listener) {

        this.completeListener = listener;
        if (sessionManager != null) {
            sessionManager.userLogin(user);
        }
        else if(listener != null){
            listener.onComplete(new VGDError(0, "No Session Manager"));
        }

    }

    @Override
    public boolean isAccessTokenValid(){
        UserDataObject user = UserUtils.getActiveUser(context);
        // Only checks that an active user exists and that its access token is not null or
        // whitespace.
        return  !(user == null || StringUtils.isNullOrWhiteSpace(user.getAccessToken()));


    }

    @Override
    public UserDataObject getCurrentUser(){

        UserDataObject user = UserUtils.getActiveUser(context);
        if(user == null){
            user = UserDataObject.newInstance();
            UserUtils.addUserToDevice(context, user);
        }

        return user;
    }

    @Override
    public void logout(ICompleteListener listener) {
        this.completeListener = listener;

        if (sessionManager != null) {
            sessionManager.userLogout();
            // Restores the default API key so the next Vanguard.initialize call, which only
            // validates a key while the stored one is the default, validates and stores a key
            // again.
            SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, SdkSetting.API_KEY.getDefaultValue());
        }
        else if(listener != null){
            listener.onComplete(new VGDError(0, "No Session Manager"));
        }

    }
}

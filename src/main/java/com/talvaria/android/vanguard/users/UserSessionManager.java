package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

/**
 * this is the entry point to the userSession component and provides access to
 * register, login, logout etc of a user
 */
public class UserSessionManager implements TalvariaResultReceiver.ITalvariaResultReceiver {

    //identifiers used as extras of the user state changed broadcast
    public final static String EXTRA_DATA_TYPE = "datatype";
    public final static String EXTRA_LOGIN = "login";
    public final static String EXTRA_LOGOUT = "logout";
    public final static String EXTRA_ANON_REGISTRATION = "anonregistration";
    public final static String EXTRA_FULL_REGISTRATION = "fullregistration";
    public final static String EXTRA_DEACTIVATE = "deactivate";
    public final static String EXTRA_FORGOT_PASS = "forgotpasswd";
    public final static String EXTRA_ANON_UPGRADE = "anonupgrade";
    public final static String EXTRA_USER_UPGRADE = "userupgrade";
    public final static String USER_STATE_CHANGED_BROADCAST = "com.talvaria.android.vanguard.users.user_state_changed_broadcast";

    /**
     * Every task reports back through this one receiver. onReceiveResult routes the results by
     * task code.
     */
    private TalvariaResultReceiver resultReceiver;
    private IUserSessionManager listener;
    private Context context;

    public UserSessionManager(Context appContext, IUserSessionManager localListener) {
        this.listener = localListener;
        // Handler() binds to the calling thread's Looper. The constructor must run on a thread
        // that has one, and results are delivered on that thread.
        resultReceiver = new TalvariaResultReceiver(new Handler());
        resultReceiver.setReceiver(this);
        this.context = appContext;
    }

    /**
     * register a new anonymous user
     */
    public void registerNewAnonUser() {
        AsyncTaskRegisterAnonymousUser registerTask = new AsyncTaskRegisterAnonymousUser(context, resultReceiver);
        registerTask.execute();
    }

    /*
     * Registers a full user, or upgrades the anonymous user when the
     * UPGRADE_ANON_USER_TO_REGISTERED setting is enabled.
     * */
    public void registerNewFullUser(UserDataObject registerDetails) {
        if(SdkSettingUtil.getBooleanSetting(context, SdkSetting.UPGRADE_ANON_USER_TO_REGISTERED)){
            upgradeAnonToFullUser(registerDetails);
        }else{
            AsyncTaskRegisterFullUser registerTask = new AsyncTaskRegisterFullUser(context, resultReceiver, registerDetails);
            registerTask.execute();
        }
    }

    /**
     * upgrade an anon user to a full registered user
     *
     * @param upgradeDetails a populated UserDataObject
     */
    public void upgradeAnonToFullUser(UserDataObject upgradeDetails) {

        // An id of -1 means no local user, so a fresh full registration is done. Otherwise the
        // existing user is updated with the upgrade flag set and no current password.
        long localUserId = UserUtils.getActiveUserId(context);
        if (localUserId == -1) {
            AsyncTaskRegisterFullUser registerTask = new AsyncTaskRegisterFullUser(context, resultReceiver, upgradeDetails);
            registerTask.execute();
        } else {
            AsyncTaskUpdateUser upgradeTask = new AsyncTaskUpdateUser(context, resultReceiver, upgradeDetails, null, true);
            upgradeTask.execute();
        }
    }

    /**
     * update the local user details
     *
     * @param updateDetails     the new users details
     * @param currentUserPasswd the current "logged in" users password
     */
    public void updateUser(UserDataObject updateDetails, String currentUserPasswd) {
        AsyncTaskUpdateUser updateTask = new AsyncTaskUpdateUser(context, resultReceiver, updateDetails, currentUserPasswd, false);
        updateTask.execute();
    }

    /**
     * login with an existing register user
     *
     * @param userDetails populated UserDataObject with login and password
     */
    public void userLogin(UserDataObject userDetails) {
        // The OAuth task is used only when OAuth2 is enabled and the migration state equals
        // OAUTH2_MIGRATION_STATUS_MIGRATED (-1). Any other combination falls back to the legacy
        // login.
        if(SdkSettingUtil.getBooleanSetting(context, SdkSetting.ENABLE_OAUTH2) && ServiceTokenMigrate.OAUTH2_MIGRATION_STATUS_MIGRATED == SettingsUtils.getOAuthMigrationState(context)){
            AsyncTaskOauthUserLogin loginTask = new AsyncTaskOauthUserLogin(context, resultReceiver, userDetails);
            loginTask.execute();
        }else{
            AsyncTaskUserLogin loginTask = new AsyncTaskUserLogin(context, resultReceiver, userDetails);
            loginTask.execute();
        }
    }

    /**
     * log the current user out
     */
    public void userLogout() {
        AsyncTaskUserLogout logoutTask = new AsyncTaskUserLogout(context, resultReceiver);
        logoutTask.execute();
    }

    /**
     * de-activate currently logged in user
     */
    public void deActivateUser() {
        AsyncTaskDeactivateUser task = new AsyncTaskDeactivateUser(context, resultReceiver);
        task.execute();
    }

    /**
     * wrapper method for forgot password
     *
     * @param username user login
     * @param email    user email
     */
    public void forgotPassword(String username, String email) {
        AsyncTaskForgotPassword forgotPasswordTask = new AsyncTaskForgotPassword(context, resultReceiver, username, email);
        forgotPasswordTask.execute();
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A null bundle keeps -1, and a bundle without the key yields 0. Both take the fail
        // branches, since only 1 counts as success.
        int statusCode = -1;

        if (resultData != null) {
            statusCode = resultData.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY);
        }

        // Cases match the codes the tasks pass to send. Any other code is ignored without calling
        // the listener.
        switch (resultCode) {
            // anonymous user registration
            case AsyncTaskRegisterAnonymousUser.TASK_CODE:
                if (statusCode == 1) {
                    listener.onRegistrationAnonSuccess(resultData);
                    broadcastStateChange(context, EXTRA_ANON_REGISTRATION, true);
                } else {
                    listener.onRegistrationAnonFail(resultData);
                    broadcastStateChange(context, EXTRA_ANON_REGISTRATION, false);
                }
                break;

            // user login and OAuth user login
            case AsyncTaskUserLogin.TASK_CODE:
            case 1314223:
                if (statusCode == 1) {
                    listener.onLoginSuccess(resultData);
                    broadcastStateChange(context, EXTRA_LOGIN, true);
                } else {
                    listener.onLoginFail(resultData);
                    broadcastStateChange(context, EXTRA_LOGIN, false);

                }
                break;

            // full user registration
            case 10151607:
                if (statusCode == 1) {
                    listener.onRegistrationFullSuccess(resultData);
                    broadcastStateChange(context, EXTRA_FULL_REGISTRATION, true);
                } else {
                    listener.onRegistrationFullFail(resultData);
                    broadcastStateChange(context, EXTRA_FULL_REGISTRATION, false);

                }
                break;

            // user deactivation
            case AsyncTaskDeactivateUser.TASK_CODE:
                if (statusCode == 1) {
                    listener.onDeActivateSuccess(resultData);
                    broadcastStateChange(context, EXTRA_DEACTIVATE, true);
                } else {
                    listener.onDeActivateFail(resultData);
                    broadcastStateChange(context, EXTRA_DEACTIVATE, false);
                }
                break;

            // forgot password
            case AsyncTaskForgotPassword.TASK_CODE:
                if (statusCode == 1) {
                    listener.onForgotPasswordSuccess(resultData);
                    broadcastStateChange(context, EXTRA_FORGOT_PASS, true);
                } else {
                    listener.onForgotPasswordFail(resultData);
                    broadcastStateChange(context, EXTRA_FORGOT_PASS, false);

                }
                break;

            // user update, which also covers the anon to full user upgrade
            case AsyncTaskUpdateUser.TASK_CODE:
                // The bundle's is_upgrade flag separates an anon-to-full upgrade from a plain
                // details update.
                if (resultData.getBoolean("is_upgrade")) {
                    if (statusCode == 1) {
                        listener.onRegistrationFullSuccess(resultData);
                        broadcastStateChange(context, EXTRA_USER_UPGRADE, true);
                    } else {
                        listener.onRegistrationFullFail(resultData);
                        broadcastStateChange(context, EXTRA_USER_UPGRADE, false);

                    }
                } else {
                    if (statusCode == 1) {
                        listener.onUserUpdateSuccess(resultData);
                        broadcastStateChange(context, EXTRA_ANON_UPGRADE, true);
                    } else {
                        listener.onUserUpdateFail(resultData);
                        broadcastStateChange(context, EXTRA_ANON_UPGRADE, false);

                    }
                }
                break;
            // user logout, the local user is cleared regardless of the result
            case AsyncTaskUserLogout.TASK_CODE:
                // The local user is cleared first, so listeners and broadcast receivers already
                // see the logged-out state.
                UserUtils.userLogoutLocal(context);
                listener.onLoggedOutSuccess(null);
                broadcastStateChange(context, EXTRA_LOGOUT, true);
                break;

        }

    }

    /**
     * Announces a logout and requests a settings refresh without clearing the local user; callers
     * handle that themselves.
     */
    public static void sendLogoutStateChange(Context context) {
        broadcastStateChange(context, UserSessionManager.EXTRA_LOGOUT, true);
        ServiceUpdateSettings.updateSettings(context, true);
    }

    /**
     * Send state change broadcast
     * This will allow other components to know that users's state is changed.
     * Example: User login / logout etc.
     *
     * @param context   context used to send the local broadcast
     * @param dataType  the kind of state change
     * @param isSuccess whether the operation succeeded
     */
    private static void broadcastStateChange(Context context, String dataType, Boolean isSuccess){
        Intent intent = new Intent(USER_STATE_CHANGED_BROADCAST);
        // The extra named after the data type holds the success flag, and EXTRA_DATA_TYPE says
        // which key to read. For example, a failed login carries datatype="login" and login=false.
        intent.putExtra(dataType, isSuccess);
        intent.putExtra(EXTRA_DATA_TYPE, dataType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Every state change, successful or not, also requests a settings update.
        ServiceUpdateSettings.updateSettings(context, true);
    }


}

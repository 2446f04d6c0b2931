/*
 * Runs the sign-up and sign-in screen, swapping FragmentRegister and FragmentLogin in the default
 * container. Login, registration and forgot-password requests go to a UserSessionManager, and
 * results come back through IUserSessionManager callbacks that either log or show alerts. After a
 * successful login or full registration, the callback chooses which pair of runnables the shared
 * PolicySyncCompleteReceiver will run, then calls fetchPolicy from PolicySyncActivity. When the
 * sync broadcast arrives, it picks the success or failure runnable, which either goes to
 * ActivityMain or shows a dialog whose close is handled in onAlertDialogClosed. A progress circle
 * over the content view is shown while a request is in flight and hidden when its result or the
 * sync outcome arrives.
 */
package com.talvaria.android.insurancebox.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.fragments.FragmentLogin;
import com.talvaria.android.insurancebox.fragments.FragmentRegister;
import com.talvaria.android.insurancebox.interfaces.ILogin;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.policy.PolicyUtils;
import com.talvaria.android.vanguard.system.Detect;
import com.talvaria.android.vanguard.users.IUserSessionManager;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.util.UUID;

public class ActivityRegister extends PolicySyncActivity implements ILogin, IUserSessionManager,
        WDialogAlert.IAlertDialogListener
{
    /**
     * Receives this activity twice, as Context and as the IUserSessionManager whose callbacks
     * below handle each result.
     */
    private UserSessionManager sessionManager;

    /**
     * These tags are compile-time constant strings, which lets onAlertDialogClosed use them as
     * switch case labels.
     */
    private final String policySyncFailTag = "tag_policy_sync_fail";
    private final String registrationFullSuccessWithPolicyLinkTag = "tag_registration_full_success_with_policy_link";
    private final String registrationFullSuccessWithoutPolicyLinkTag = "tag_registration_full_success_without_policy_link";
    private final String registrationFullFailTag = "tag_registration_full_fail";
    private final String registrationLoginSuccessTag = "tag_registration_login_success";
    private final String registrationLoginFailTag = "tag_registration_login_fail";
    private final String registrationLogoutSuccessTag = "tag_registration_logout_success";
    private final String registrationLogoutFailTag = "tag_registration_logout_fail";
    private final String forgotPasswordSuccessTag = "tag_forgot_password_success";
    private final String forgotPasswordFailTag = "tag_forgot_password_fail";

    /**
     * Login goes to the main screen whether or not the policy sync succeeded; this runnable and
     * loginSyncFailAction do the same thing.
     */
    private Runnable loginSyncSuccessAction = new Runnable()
    {
        @Override
        public void run()
        {
            showProgress(false);
            returnToMain();
        }
    };

    /**
     * The dialog tag records whether a policy is linked; see onAlertDialogClosed.
     */
    private Runnable registrationSyncSuccessAction = new Runnable()
    {
        @Override
        public void run()
        {
            showProgress(false);
            // Checked only once the sync broadcast has arrived; the result picks both the dialog
            // tag and its message.
            boolean isPolicyHolder = PolicyUtils.isPolicyHolder(ActivityRegister.this);
            String tag = isPolicyHolder ? registrationFullSuccessWithPolicyLinkTag :
                    registrationFullSuccessWithoutPolicyLinkTag;
            WDialogAlert.newInstance(tag,
                    getString(R.string.dialogalert_registration_success_title),
                    getString(isPolicyHolder ? R.string.dialogalert_registration_success_msg :
                            R.string.dialogalert_registration_success_no_policy_msg),
                    true)
                    .show(getSupportFragmentManager(), tag);

        }
    };

    private Runnable loginSyncFailAction = new Runnable()
    {
        @Override
        public void run()
        {
            showProgress(false);
            returnToMain();
        }
    };

    /**
     * A registration whose policy sync failed shows an alert instead of moving on. Its tag is one
     * that onAlertDialogClosed sends to the main screen.
     */
    private Runnable registrationSyncFailAction = new Runnable()
    {
        @Override
        public void run()
        {
            showProgress(false);
            WDialogAlert.newInstance(policySyncFailTag,
                    getString(R.string.dialogalert_policy_linked_title),
                    getString(R.string.dialogalert_policy_linked_on_register_failure_msg),
                    true)
                    .show(getSupportFragmentManager(), policySyncFailTag);
        }
    };

    /**
     * A field initialiser, so the instance exists before onCreate, where the base class fetches it
     * through getPolicySyncReceiver before registering it on resume.
     */
    protected PolicySyncCompleteReceiver mPolicySyncCompleteReceiver = new PolicySyncCompleteReceiver();

    /**
     * One receiver serves both flows. Its runnables are replaced by onLoginSuccess and
     * onRegistrationFullSuccess, so the most recent success callback decides what a sync broadcast
     * triggers.
     */
    private class PolicySyncCompleteReceiver extends BroadcastReceiver
    {
        private Runnable successAction;
        private Runnable failureAction;

        PolicySyncCompleteReceiver()
        {
        }

        public void setSuccessAction(Runnable successAction)
        {
            this.successAction = successAction;
        }

        public void setFailureAction(Runnable failureAction)
        {
            this.failureAction = failureAction;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent or a missing extra counts as failure, since the extra defaults to
            // false.
            boolean isSuccess = false;
            if(intent != null)
                isSuccess = intent.getBooleanExtra(
                        "com.talvaria.android.vanguard.policy.policy_details_synchronised_success", false);
            ExternalLogger.d(ActivityRegister.this,"policy sync broadcast listener. isSuccess:" + String.valueOf(isSuccess));
            if(isSuccess)
            {
                // Until a success callback has set the actions, both are null and a sync broadcast
                // does nothing beyond the log line. runOnUiThread runs the chosen action on the UI
                // thread, where it touches views and the fragment manager.
                if(successAction != null)
                    runOnUiThread(successAction);
            }
            else
            {
                if(failureAction != null)
                    runOnUiThread(failureAction);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);

        // The title is set by hand on every fragment swap and on back; it is not derived from the
        // fragment on screen.
        setActionBarTitle(getString(R.string.fragment_register_title_text));

        //add fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        FragmentRegister fragment = new FragmentRegister();

        // The first fragment is not added to the back stack, which is why onBackPressed falls back
        // to the register title when the stack is empty.
        transaction.replace(R.id.activity_default_fragment_container, fragment, FragmentRegister.class.getSimpleName());
        transaction.commit();

        sessionManager = new UserSessionManager(this, this);
    }

	@Override
	protected void onResume()
	{
		super.onResume();

        // Checked on every resume. When either check fails, the dialog is shown and closing it
        // ends the task.
        boolean appValid = Detect.checkApp(this) && Detect.isGooglePlayInstalled(this);

        if(!appValid)
            Detect.showAppInvalidDialog(this, getSupportFragmentManager(), new Detect.DetectListener() {

                @Override
                public void onDialogClosed()
                {
                    // finishAndRemoveTask exists only from Lollipop on; older versions use
                    // finishAffinity instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finishAffinity();
                }
            });
	}

    private void setActionBarTitle(String title)
    {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void OnLoginClicked()
    {
        setActionBarTitle(getString(R.string.fragment_login_title_text));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentLogin fragment = new FragmentLogin();
        transaction.replace(R.id.activity_default_fragment_container, fragment, FragmentLogin.class.getSimpleName());
        // The back stack entry is named with the title text, which onBackPressed reads back to
        // restore the action bar title.
        transaction.addToBackStack(getString(R.string.fragment_login_title_text));
        transaction.commit();
    }

    @Override
    public void OnRegisterClicked()
    {
        setActionBarTitle(getString(R.string.fragment_register_title_text));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentRegister fragment = new FragmentRegister();
        transaction.replace(R.id.activity_default_fragment_container, fragment, FragmentRegister.class.getSimpleName());
        transaction.addToBackStack(getString(R.string.fragment_register_title_text));
        transaction.commit();
    }

    @Override
    public void onLoginRequested(String email, String password)
    {
        ExternalLogger.v(this, "onLoginRequested method hit");
        showProgress(true);
        // The spinner stays until onLoginFail, or the policy sync started by onLoginSuccess, hides
        // it.
        sessionManager.userLogin(new UserDataObject(email, password));
    }

    @Override
    public void onRegisterRequested(UserDataObject userDataObject)
    {
        showProgress(true);
        // Hidden again by onRegistrationFullFail, or by the sync runnables after
        // onRegistrationFullSuccess.
        sessionManager.registerNewFullUser(userDataObject);
    }

    @Override
    public void onRegistrationAnonSuccess(Bundle resultData)
    {
        ExternalLogger.v(this,"onRegistrationAnonSuccess");
    }

    @Override
    public void onRegistrationAnonFail(Bundle resultData)
    {
        ExternalLogger.v(this,"onRegistrationAnonFail");
    }

    @Override
    public void onRegistrationFullSuccess(Bundle resultData)
    {
        ExternalLogger.v(this,"onRegistrationFullSuccess");

        // Both actions are set before fetchPolicy starts, so the sync broadcast finds the
        // registration runnables rather than any set earlier.
        mPolicySyncCompleteReceiver.setSuccessAction(registrationSyncSuccessAction);
        mPolicySyncCompleteReceiver.setFailureAction(registrationSyncFailAction);

        fetchPolicy();

        UserDataObject user = UserUtils.getActiveUser(this);
        // A user with a null or blank token gets a random UUID as token, saved on the device; a
        // user that already has a token keeps it.
        if(user != null && StringUtils.isNullOrWhiteSpace(user.getUserToken()))
        {
            user.setUserToken(UUID.randomUUID().toString());
            UserUtils.updateUserOnDevice(this, user);
        }
    }

    @Override
    public void onRegistrationFullFail(Bundle resultData)
    {
        ExternalLogger.v(this,"onRegistrationFullFail");
        showProgress(false);

        String errorMsg = getString(R.string.dialogalert_registration_failure_msg);

        // The message in the result bundle is preferred when present; otherwise the generic
        // registration failure text is shown.
        if(resultData != null && resultData.getString(TalvariaResultReceiver.RESULT_MESSAGE_KEY) != null)
            errorMsg = resultData.getString(TalvariaResultReceiver.RESULT_MESSAGE_KEY);

        WDialogAlert.newInstance(registrationFullFailTag,
                getString(R.string.dialogalert_registration_failed_title),
                errorMsg,
                false).show(getSupportFragmentManager(), registrationFullFailTag);
    }

    @Override
    public void onUserUpdateSuccess(Bundle resultData)
    {
        ExternalLogger.v(this,"onUserUpdateSuccess");
    }

    @Override
    public void onUserUpdateFail(Bundle resultData)
    {
        ExternalLogger.v(this,"onUserUpdateFail");
    }

    @Override
    public void onLoginSuccess(Bundle resultData)
    {
        ExternalLogger.v(this,"onLoginSuccess");

        // Same order as the registration path: the actions are set first, then fetchPolicy is
        // called, then the token is checked.
        mPolicySyncCompleteReceiver.setSuccessAction(loginSyncSuccessAction);
        mPolicySyncCompleteReceiver.setFailureAction(loginSyncFailAction);
        fetchPolicy();

        //If the current user does not have a token we generate one now
        UserDataObject user = UserUtils.getActiveUser(this);
        if(user != null && StringUtils.isNullOrWhiteSpace(user.getUserToken()))
        {
            user.setUserToken(UUID.randomUUID().toString());
            UserUtils.updateUserOnDevice(this, user);
        }
    }

    @Override
    public void onLoginFail(Bundle resultData)
    {
        ExternalLogger.v(this, "onLoginFail");
        showProgress(false);
        WDialogAlert.newInstance(registrationLoginFailTag,
                getString(R.string.dialogalert_login_title),
                getString(R.string.dialogalert_login_failure_msg),
                false).show(getSupportFragmentManager(), registrationLoginFailTag);
    }

    @Override
    public void onLoggedOutSuccess(Bundle resultData)
    {
        ExternalLogger.v(this,"onLoggedOutSuccess");
        // Logout outcomes only hide the spinner and report through an alert whose tag
        // onAlertDialogClosed does not act on.
        showProgress(false);
        WDialogAlert.newInstance(registrationLogoutSuccessTag,
                getString(R.string.dialogalert_login_title),
                getString(R.string.dialogalert_logout_success_msg),
                false).show(getSupportFragmentManager(), registrationLogoutSuccessTag);
    }

    @Override
    public void onLoggedOutFail(Bundle resultData)
    {
        ExternalLogger.v(this,"onLoggedOutFail");

        showProgress(false);
        WDialogAlert.newInstance(registrationLogoutFailTag,
                getString(R.string.dialogalert_login_title),
                getString(R.string.dialogalert_logout_failure_msg),
                false).show(getSupportFragmentManager(), registrationLogoutFailTag);
    }

    @Override
    public void onForgotPasswordSuccess(Bundle resultData)
    {
        ExternalLogger.v(this,"onForgotPasswordSuccess");
        showProgress(false);
        WDialogAlert.newInstance(forgotPasswordSuccessTag,
                getString(R.string.dialogalert_forgot_pwd_title),
                getString(R.string.dialogalert_forgot_pwd_success_msg),
                false).show(getSupportFragmentManager(), forgotPasswordSuccessTag);
    }

    @Override
    public void onForgotPasswordFail(Bundle resultData)
    {
        ExternalLogger.v(this,"onForgotPasswordFail");
        showProgress(false);
        WDialogAlert.newInstance(forgotPasswordFailTag,
                getString(R.string.dialogalert_forgot_pwd_title),
                getString(R.string.dialogalert_forgot_pwd_fail_msg),
                false).show(getSupportFragmentManager(), forgotPasswordFailTag);
    }

    @Override
    public void onAlertDialogClosed(String tag, boolean ok_clicked)
    {
        // Only the registration tags lead on (the main screen sends a user without a policy to
        // the policy screen). All failure alerts just close and leave the user on this screen.
        if(tag == null)
            return;
        // A switch on a null String throws NullPointerException, hence the guard above; the
        // no-connection alert in OnForgotPasswordClicked is shown with a null tag. Tags not listed
        // here, such as the login and forgot-password ones, pass through without action.
        switch(tag)
        {
            case registrationFullSuccessWithPolicyLinkTag:
            case registrationFullSuccessWithoutPolicyLinkTag:
            case policySyncFailTag:
                returnToMain();
                break;
        }
    }

    private void returnToMain()
    {
        // Hides the spinner again for callers that did not. It then starts ActivityMain with
        // NEW_TASK and CLEAR_TOP and finishes, so back does not return to this screen.
        showProgress(false);

        Intent intent = new Intent(this, ActivityMain.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(intent);
        this.finish();
    }
    
	@Override
	public void OnForgotPasswordClicked(String email)
	{
		// Without a possible connection, only an alert appears: no spinner is shown and no request
		// is sent.
		if(!HTTPUtils.isHTTPConnectionPossible(this, false))
		{
			WDialogAlert noConnection = WDialogAlert.newInstance(null,
					getString(R.string.dialogalert_noconnection_title),
					getString(R.string.dialogalert_noconnection_message), false);
			noConnection.show(getSupportFragmentManager(), null);
		}
		else
		{
		    showProgress(true);
			// The spinner is hidden again by onForgotPasswordSuccess or onForgotPasswordFail.
			sessionManager.forgotPassword(email, null);
		}
	}

    @Override
    public void onDeActivateSuccess(Bundle resultData)
    {

    }

    @Override
    public void onDeActivateFail(Bundle resultData)
    {

    }

    @Override
    protected BroadcastReceiver getPolicySyncReceiver()
    {
        // Returns the field created at construction; the base class calls this from its onCreate
        // and keeps the result.
        return mPolicySyncCompleteReceiver;
    }

    @Override
    public void onBackPressed()
    {
        // super pops the back stack first, so the count read here is the count after the pop.
        // Example: register then login gives one entry named with the login title; back pops it,
        // the count is 0 and the register title returns. Register, login, register gives two
        // entries, and back leaves the login entry on top, whose name becomes the title.
        super.onBackPressed();
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
        {

            setActionBarTitle(getSupportFragmentManager().getBackStackEntryAt(
                    getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
        }
        else
        {
            setActionBarTitle(getString(R.string.fragment_register_title_text));
        }
    }


    private void showProgress(final boolean show)
    {
        // The progress circle is placed on the window's content root rather than on a fragment's
        // view, so the same call works whichever fragment is showing.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Utils.showProgressCircle(rootView, show, null, -1);
    }
}

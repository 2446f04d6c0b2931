/*
 * Login form that checks its input and hands the result to the hosting activity through ILogin.
 * onActivityCreated finds the fields and the three bold text actions, wires their clicks, then
 * casts the activity to ILogin, which every handler uses. Submit first checks for a possible
 * connection, then validates email and password. It either passes the raw text to onLoginRequested
 * or shows the collected errors in an alert. Forgot-password needs a non-blank username before it
 * calls the listener.
 */
package com.talvaria.android.insurancebox.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.interfaces.ILogin;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.widgets.WEditText;
import com.talvaria.android.wunelliutilities.StringUtils;

public class FragmentLogin extends Fragment {

    private WEditText
            usernameField,
            passwordField;

    private TextView
            forgotPasswordView,
            switchRegisterView,
            submitView;

    private ILogin loginListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Retrieve resources
        usernameField = (WEditText) getView().findViewById(R.id.fragment_login_username);
        passwordField = (WEditText) getView().findViewById(R.id.fragment_login_password);
        forgotPasswordView =  (TextView) getView().findViewById(R.id.fragment_login_forgot_pwd);
        forgotPasswordView.setTypeface(Typeface.DEFAULT_BOLD);
        switchRegisterView = (TextView) getView().findViewById(R.id.fragment_login_switch_register);
        switchRegisterView.setTypeface(Typeface.DEFAULT_BOLD);
        submitView = (TextView) getView().findViewById(R.id.fragment_login_submit);
        submitView.setTypeface(Typeface.DEFAULT_BOLD);

        //Click listeners
        setupClickListeners();

        // Assigned after the click listeners are set, but they read it only on a click, by which
        // time it is set. An activity that does not implement ILogin throws ClassCastException
        // here.
        loginListener = (ILogin) getActivity();
    }

    private void setupClickListeners()
    {
        //Switching back to the registration fragment
        switchRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginListener.OnRegisterClicked();
            }
        });

        //Submit action
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        //Forgot password
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is passed on untrimmed; only an empty or whitespace-only value is
                // rejected.
                String username = usernameField.getText().toString();

                //Validate to check if the user has entered a username
                if(StringUtils.isNullOrWhiteSpace(username))
                {
                    //User has not entered any username. Prompt with an error message.
                    WDialogAlert alert = WDialogAlert.newInstance(null, 
                            getString(R.string.dialogalert_forgot_pwd_title), 
                            getString(R.string.dialogalert_registration_forgotpassword_no_login),
                            false);
                    alert.show(getChildFragmentManager(), null);
                }

                else {
                    //Trigger a listener so the activity can deal with this request
                    loginListener.OnForgotPasswordClicked(username);
                }
            }
        });
    }

    /**
     * The connection check runs first, so a user with no connection sees only the no-connection
     * alert and no validation messages.
     */
    private void attemptLogin()
    {
        //Do we have a connection? If no, display an error message.
        if(HTTPUtils.isHTTPConnectionPossible(getActivity(), false)) {
            //Validate. If no errors, log in
            String errors = getValidationErrors();

            // An empty string means every check in getValidationErrors passed.
            if(errors.length() == 0) {
                // Field text is sent exactly as typed, with no trimming.
                loginListener.onLoginRequested(usernameField.getText().toString(), passwordField.getText().toString());
            }
            else
            {
                //There were validation errors. Display these to user.
                WDialogAlert errorDialog = WDialogAlert.newInstance(null, 
                        getString(R.string.dialogalert_logon_failed_title), 
                        errors, 
                        false);
                errorDialog.show(getChildFragmentManager(), null);
            }
        }
        else
        {
            //No connection available. Display an error message.
            WDialogAlert errorDialog = WDialogAlert.newInstance(null,
                    getString(R.string.dialogalert_noconnection_title),
                    getString(R.string.dialogalert_noconnection_message),
                    false);
            errorDialog.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Each failed check appends its message and a newline, so an invalid email together with a
     * blank password gives two lines. Valid input returns an empty string.
     */
    private String getValidationErrors()
    {
        String errorMessage = "";

        //Check the email field for erroneous data
        if(!Utils.isEmailValid(usernameField.getText().toString()))
        {
            errorMessage += getString(R.string.dialogalert_signup_invalid_email) + "\n";
        }

        //Check the password fields for problems
        if(StringUtils.isNullOrWhiteSpace(passwordField.getText().toString()))
        {
            errorMessage += getString(R.string.dialogalert_signup_no_password) + "\n";
        }

        return errorMessage;
    }
}

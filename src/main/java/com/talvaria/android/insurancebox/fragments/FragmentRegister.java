/*
 * Collects registration details, checks them locally and passes them to the hosting activity.
 * onActivityCreated binds the fields, sets up the email and security-number inputs, wires the
 * buttons and takes the activity as ILogin. On submit, connectivity is checked first and then
 * validateForm runs. If validateForm returns an empty string, a UserDataObject with email,
 * password, policy number and security number goes to ILogin.onRegisterRequested; otherwise the
 * messages are shown in an alert.
 */
package com.talvaria.android.insurancebox.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.interfaces.ILogin;
import com.talvaria.android.insurancebox.validation.InputValidator;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.widgets.WEditText;
import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.HashMap;

public class FragmentRegister extends Fragment {

    private WEditText           emailField;
    private WEditText           emailConfirmField;
    private WEditText           passwordField;
    private WEditText           passwordConfirmField;
    private WEditText           policyField;
    private WEditText           securityNumberField;
    private WTextView           submitButton;
    private WTextView           loginButton;
    /**
     * Taken from the activity in onActivityCreated; both the submit click and the login click use
     * it.
     */
    private ILogin              loginListener;
    private View                securityQuestionButton;
    private View                emailQuestionButton;
    /**
     * Created on the first validation and reused for later ones.
     */
    private InputValidator      validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The email and security-number inputs sit in included layouts that both use the id
        // w_edit_text, so each is looked up inside its own container to get the right field.
        View emailLayout = getView().findViewById(R.id.fragment_register_email_layout);
        emailField              = (WEditText)emailLayout.findViewById(R.id.w_edit_text);
        emailField.setHint(R.string.fragment_register_hint_email);
        // The email variation requests an email-style keyboard while keeping plain text input.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailQuestionButton = emailLayout.findViewById(R.id.question_layout);
        emailConfirmField       = (WEditText)getView().findViewById(R.id.fragment_register_email_confirm);
        passwordField           = (WEditText)getView().findViewById(R.id.fragment_register_password);
        passwordConfirmField    = (WEditText)getView().findViewById(R.id.fragment_register_password_confirm);
        policyField             = (WEditText)getView().findViewById(R.id.fragment_register_policy);

        View securityLayout = getView().findViewById(R.id.fragment_register_security_number_layout);
        securityNumberField = (WEditText)securityLayout.findViewById(R.id.w_edit_text);
        // Number-only input capped at 50 characters; setFilters replaces any filters the layout
        // already set.
        securityNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        securityNumberField.setHint(R.string.fragment_security_number_hint);
        securityNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        securityQuestionButton = securityLayout.findViewById(R.id.question_layout);
        submitButton            = (WTextView)getView().findViewById(R.id.fragment_register_submit);
        submitButton.setTypeface(Typeface.DEFAULT_BOLD);
        loginButton             = (WTextView)getView().findViewById(R.id.fragment_register_go_to_login);
        loginButton.setTypeface(Typeface.DEFAULT_BOLD);
        // The listeners are set before loginListener is assigned; this works because they only
        // read it when clicked.
        setupClickListeners();
        // An unchecked cast: if the activity doesn't implement ILogin, a ClassCastException is
        // thrown here.
        loginListener = (ILogin)getActivity();
    }

    private void setupClickListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitRegistration();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginListener.OnLoginClicked();
            }
        });

        // Both question icons share this one listener, so each shows the same help text using the
        // register_dialog_simple layout.
        View.OnClickListener  onQuestionButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDialogAlert.newInstance(null, null,
                        getString(R.string.fragment_register_refer_to_docs), false)
                        .setLayoutId(R.layout.register_dialog_simple)
                        .show(getChildFragmentManager(), null);
            }
        };

        emailQuestionButton.setOnClickListener(onQuestionButtonClicked);
        securityQuestionButton.setOnClickListener(onQuestionButtonClicked);
    }

    private void submitRegistration() {
        // With no connection only an alert is shown and the form isn't validated.
        if(!HTTPUtils.isHTTPConnectionPossible(getActivity(), false)) {
            WDialogAlert.newInstance(null, getString(R.string.dialogalert_noconnection_title),
                    getString(R.string.dialogalert_noconnection_message), false).show(getChildFragmentManager(), null);
        }else {

            String validationError = this.validateForm();

            if (validationError.isEmpty()) {

                UserDataObject request = new UserDataObject(emailField.getText().toString(),
                        passwordField.getText().toString());

                request.setEmail(emailField.getText().toString());
                request.setPolicyNumber(policyField.getText().toString());
                // The security number is sent as typed, in the custom-items map under the key
                // "securityNumber".
                HashMap<String, String> customItems = new HashMap<>();
                customItems.put("securityNumber", securityNumberField.getText().toString());
                request.setCustomItems(customItems);

                loginListener.onRegisterRequested(request);
            } else {

                WDialogAlert.newInstance(null, getString(R.string.dialogalert_registration_failed_title), validationError, false).show(getChildFragmentManager(), null);
            }
        }
    }

    /**
     * Returns every failure in one string; an empty string means the form is valid. The
     * InputValidator results come first, then the email and password lines. Each
     * field/confirmation pair is chained, so a confirmation mismatch is only reported when the
     * first field passes. For example, a valid email with a different confirmation and matching
     * non-empty passwords adds only the email-mismatch line.
     */
    private String validateForm() {

        if(validator == null) {
            validator = new InputValidator(getActivity(), "");
        }

        String result = validator.validatePolicyNumber(policyField.getText().toString())
                + validator.validateSecurityNumber(securityNumberField.getText().toString());

        if(!Utils.isEmailValid(emailField.getText().toString())) {

            result += getString(R.string.dialogalert_signup_invalid_email) + "\n";

        }else if (!emailField.getText().toString().equals(emailConfirmField.getText().toString())) {

            result += getString(R.string.dialogalert_signup_email_mismatch) + "\n";
        }

        if(StringUtils.isNullOrWhiteSpace(passwordField.getText().toString())) {

            result += getString(R.string.dialogalert_signup_no_password) + "\n";

        }else if (!passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {

            result += getString(R.string.dialogalert_signup_passwords_dont_match) + "\n";
        }

        return result;
    }
}

/*
 * Lets the user link an insurance policy by entering a policy number and a security number. Submit
 * checks connectivity and validates both fields, then builds a LinkPolicyRequest from the active
 * user's surname and date of birth and runs AsyncTaskLinkPolicy, which reports back through
 * onPolicyLinked. On success the fragment turns on the autostart setting, starts ServiceAutostart
 * and shows a dialog whose closing in onAlertDialogClosed relaunches ActivityMain; on failure it
 * shows an error dialog. A progress circle covers the content view from submit until the result
 * arrives.
 */
package com.talvaria.android.insurancebox.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.activities.ActivityMain;
import com.talvaria.android.insurancebox.validation.InputValidator;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.autostart.ServiceAutostart;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.policy.AsyncTaskLinkPolicy;
import com.talvaria.android.vanguard.policy.LinkPolicyDetailsArgs;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.LinkPolicyRequest;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.HashMap;

public class FragmentPolicy extends Fragment implements AsyncTaskLinkPolicy.IASyncLinkPolicyListener,
        WDialogAlert.IAlertDialogListener{

    /**
     * Dialog tags let onAlertDialogClosed tell the dialogs apart; only linkedAlertTag leads to
     * navigation.
     */
    private final String linkedAlertTag = "tag_alertdialog_linked";
    private final String linkedErrorAlertTag = "tag_alertdialog_linked_error";
    /**
     * Created on the first validation and then reused.
     */
    private InputValidator validator;
    private TextView submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        submitButton = (TextView) getView().findViewById(R.id.fragment_policy_submit);
        submitButton.setTypeface(Typeface.DEFAULT_BOLD);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, only the dialog is shown; no validation runs and no request is
                // sent.
                if(!HTTPUtils.isHTTPConnectionPossible(getActivity(), false)) {
                    //no connection to WiFi or WiFi not enabled - prompt user
                    WDialogAlert.newInstance(null, getString(R.string.dialogalert_noconnection_title),
                            getString(R.string.dialogalert_noconnection_message), false)
                            .show(getChildFragmentManager(), null);

                } else {
                    // Both fields are read before branching; an empty error string means both
                    // passed.
                    String error = validateInput();
                    String policyNumber = getTextById(R.id.fragment_policy_box);
                    String securityNumber = getTextById(R.id.fragment_policy_security_number);

                    // On an empty string the request is sent; otherwise the dialog shows the
                    // combined validation messages.
                    if (error.isEmpty()) {
                        Utils.showProgressCircle(getActivity().getWindow().getDecorView()
                                        .findViewById(android.R.id.content), true, null, -1);
                        linkPolicy(policyNumber, securityNumber);
                    } else {
                        WDialogAlert.newInstance(null, getString(R.string.dialogalert_error), error, false)
                                .show(getChildFragmentManager(), null);
                    }
                }
            }
        });
    }

    /**
     * Joins the two validator messages; the result is empty only when both return empty, and if
     * only the policy number fails, the result is just that message.
     */
    private String validateInput(){
        if(validator == null){
            validator = new InputValidator(getActivity(), "");
        }
        String error = validator.validatePolicyNumber(getTextById(R.id.fragment_policy_box));
        error += validator.validateSecurityNumber(getTextById(R.id.fragment_policy_security_number));
        return error;
    }

    /**
     * Returns null, not an empty string, when the view is missing or is not a TextView.
     */
    private String getTextById(int id){
        View view = getView().findViewById(id);
        if(view != null && view instanceof TextView){
            return ((TextView)view).getText().toString();
        }
        return null;
    }

    private void linkPolicy(String policyNumber, String securityNumber){
        Utils.showProgressCircle(getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content), true, null, -1);
        LinkPolicyRequest request = new LinkPolicyRequest();
        UserDataObject user = UserUtils.getActiveUser(getActivity());
        String dateOfBirth = Utils.getWsFormattedDate(user.getDob());
        request.setSurname(user.getSurName());
        request.setDob(dateOfBirth);
        HashMap<String, String> customArgs = new HashMap<>();
        // The security number travels in the custom map under the key "securityNumber", not in a
        // dedicated request field.
        customArgs.put("securityNumber", securityNumber);
        request.setCustom(customArgs);
        request.setPolicynumber(policyNumber);
        LinkPolicyDetailsArgs args = new LinkPolicyDetailsArgs();
        args.setContext(getActivity());
        args.setObjRequest(request);
        // Passing this makes onPolicyLinked the callback for the result.
        new AsyncTaskLinkPolicy(getActivity(),this).execute(args);
    }

    @Override
    public void onPolicyLinked(boolean linked, String errorMessage) {
        // The progress circle is hidden first, whatever the outcome.
        Utils.showProgressCircle(getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content), false, null, -1);

        if(linked) {
            WDialogAlert.newInstance(linkedAlertTag, getString(R.string.dialogalert_policy_linked_title),
                    getString(R.string.dialogalert_policy_linked_success_msg), getString(R.string.dialogalert_btn_ok),
                    true, null, this).show(getChildFragmentManager(), linkedAlertTag);

            // The autostart setting is turned on before ServiceAutostart is started.
            SettingsUtils.setUseAutostart(getActivity(), true);

            getActivity().startService(new Intent(getActivity(), ServiceAutostart.class));

        } else {
            // A null or blank message from the task is replaced with the generic failure text.
            if(StringUtils.isNullOrWhiteSpace(errorMessage)){
                errorMessage = getString(R.string.dialogalert_policy_linked_failure_msg);
            }
            WDialogAlert.newInstance(linkedErrorAlertTag, getString(R.string.dialogalert_policy_linked_title),
                    errorMessage, false).show(getChildFragmentManager(), linkedErrorAlertTag);
        }
    }


    @Override
    public void onAlertDialogClosed(String dialogTag, boolean clickedOk) {
        // clickedOk is not checked, so closing the success dialog either way clears back to
        // ActivityMain and finishes this activity.
        if(dialogTag.equals(linkedAlertTag)){
            Intent intent = new Intent(getActivity(), ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }
}

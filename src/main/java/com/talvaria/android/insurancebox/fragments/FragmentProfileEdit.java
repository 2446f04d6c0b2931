/*
 * Lets a signed-in user change their password and delink a policy, while showing the stored email.
 * onActivityCreated binds the views, asks DalUser for the user (onUserReceived fills in the email)
 * and wires the delink text. A password change checks connectivity, then validates, then passes a
 * UserDataObject and the current password to the hosting activity through IFragmentProfileEdit. A
 * delink needs a confirm dialog; a positive answer starts AsyncTaskDeLinkPolicy with the inherited
 * current policy id and, for a driver delink, the inherited driver id.
 */
package com.talvaria.android.insurancebox.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dal.DalUser;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.policy.AsyncTaskDeLinkPolicy;
import com.talvaria.android.vanguard.policy.DelinkPolicyDetailsArgs;
import com.talvaria.android.vanguard.webservicepojo.DelinkPolicyRequest;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliui.widgets.WEditText;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

/**
 * Acts as both the DalUser listener and the confirm-dialog listener, so both callbacks come back
 * to this instance and read its fields.
 */
public class FragmentProfileEdit extends FragmentProfile implements DalUser.IDalUserListener,WDialogConfirm.IConfirmDialogListener {

    private WEditText               currentPasswordField;
    private WEditText               newPasswordField;
    private WEditText               confirmPasswordField;
    /**
     * Set in onAttach from the hosting activity; submitPasswordChange calls it without a null
     * check, so submitting depends on the fragment being attached.
     */
    private IFragmentProfileEdit    listener;
    private TextView                emailView;
    private TextView                delinkView;
    /**
     * Used both as the fragment-manager tag of the delink confirm dialog and as the tag
     * onConfirmDialogClosed matches to tell a policy delink from a driver delink.
     */
    private final String            delinkTag       = "tag_dialog_confirm_delink_me";

    /**
     * The hosting activity gets the request carrying the new password and, as a separate argument,
     * the current password, and performs the update itself.
     */
    public interface IFragmentProfileEdit {
        public void onProfileUpdateRequested(UserDataObject user, String currentPassword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, not in onCreateView, because getView() only returns the layout
        // after onCreateView has returned it.
        emailView               = (TextView)getView().findViewById(R.id.fragment_register_email);
        // mPolicy is an inherited field; this layout supplies the view it refers to.
        mPolicy                 = (TextView)getView().findViewById(R.id.fragment_register_policy);
        mPolicy.setTypeface(Typeface.DEFAULT_BOLD);
        currentPasswordField    = (WEditText)getView().findViewById(R.id.fragment_register_current_password);
        confirmPasswordField    = (WEditText)getView().findViewById(R.id.fragment_register_confirm_password);
        newPasswordField        = (WEditText)getView().findViewById(R.id.fragment_register_new_password);
        delinkView              = (TextView)getView().findViewById(R.id.fragment_register_delink);

        delinkView.setTypeface(Typeface.DEFAULT_BOLD);
        // The loaded user comes back through onUserReceived on this fragment, which fills in the
        // email view.
        DalUser dal = new DalUser(getActivity(), this);
        dal.getUser();

        // Must run after delinkView is bound, because the click listener is attached to that view.
        setDelinkClickListener();

        TextView tv = (TextView)getView().findViewById(R.id.section_header_edit_password);
        tv.setText(R.string.profile_section_header_edit_password);

        tv = (TextView)getView().findViewById(R.id.section_header_manage_policy);
        tv.setText(R.string.profile_section_header_manage_policy);
    }

    @Override
    protected int getNamedDriverLayoutId() {
        return R.layout.item_named_driver_edit;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // The activity must implement IFragmentProfileEdit; if it doesn't, the cast fails and
            // is rethrown with a message naming the activity, which stops the attach.
            listener = (IFragmentProfileEdit)activity;
        }
        catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement IFragmentProfileEdit");
        }
    }

    private void setDelinkClickListener() {
        delinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so with no connection only an alert is shown and
                // the confirm dialog never opens.
                if(!HTTPUtils.isHTTPConnectionPossible(getActivity(), false)) {
                    WDialogAlert.newInstance(null, getString(R.string.dialogalert_noconnection_title),
                            getString(R.string.dialogalert_noconnection_message), false).show(getChildFragmentManager(), null);
                }else {

                    // Passing this fragment as listener sends the yes/no result to
                    // onConfirmDialogClosed with delinkTag, which is why the same tag is also used
                    // to show the dialog.
                    WDialogConfirm.newInstance(
                            delinkTag,
                            getString(R.string.fragment_register_edit_delink_me_title),
                            getString(R.string.fragment_register_edit_delink_me_msg),
                            getString(R.string.yes),
                            getString(R.string.no),
                            FragmentProfileEdit.this).show(getChildFragmentManager(), delinkTag);
                }
            }
        });
    }


    @Override
    public void onUserReceived(UserDataObject userObj) {

        // A user id of zero or less counts as no stored user, and the email view is left as laid
        // out.
        if (userObj.getUserId() > 0) {

            displayEmail(userObj);
        }
    }

    private void displayEmail(UserDataObject userObj) {

        emailView.setText(userObj.getEmail());
    }

    /**
     * Public entry point; it only forwards to submitPasswordChange, which does the connectivity
     * check and validation.
     */
    public void validateAndSubmitPasswordChange() {

        submitPasswordChange();
    }

    private void submitPasswordChange() {

        if(!HTTPUtils.isHTTPConnectionPossible(getActivity(), false)) {
            WDialogAlert.newInstance(null, getString(R.string.dialogalert_noconnection_title),
                    getString(R.string.dialogalert_noconnection_message), false).show(getChildFragmentManager(), null);
        }else {
            // Validation runs only when online; an empty message means every check passed.
            String validationMessage = validatePasswordForm();

            if(validationMessage.length() == 0) {

                // The request carries the displayed email and the new password; the current
                // password is passed next to it rather than inside it.
                UserDataObject request = new UserDataObject(
                        emailView.getText().toString(),
                        newPasswordField.getText().toString());

                request.setEmail(emailView.getText().toString());

                listener.onProfileUpdateRequested(
                        request,
                        currentPasswordField.getText().toString()
                );
            }else {

                WDialogAlert.newInstance(null, getString(R.string.dialogalert_profile_failed_title), validationMessage, false).show(getChildFragmentManager(), null);
            }
        }
    }

    /**
     * Builds one message by adding a newline-ended line for each failed check, and returns an
     * empty string when all pass. The email and current-password checks are independent. The
     * new-password checks form a chain that reports at most one problem: missing, same as current,
     * or not matching the confirmation. For example, an invalid email, an empty current password,
     * new "abc" and confirm "abd" give three lines: invalid email, no password, passwords must
     * match.
     */
    private String validatePasswordForm() {

        String errorMessage = "";

        // The email checked is the one displayed from the stored user, not a field the user types
        // into.
        if(!Utils.isEmailValid(emailView.getText().toString())) {

            errorMessage += getString(R.string.dialogalert_signup_invalid_email) + "\n";
        }

        if(StringUtils.isNullOrWhiteSpace(currentPasswordField.getText().toString())) {

            errorMessage += getString(R.string.dialogalert_update_user_no_password) + "\n";
        }

        if(StringUtils.isNullOrWhiteSpace(newPasswordField.getText().toString())) {

            errorMessage += getString(R.string.dialogalert_update_user_no_new_password) + "\n";
        }else if(newPasswordField.getText().toString().equals(currentPasswordField.getText().toString())) {

            errorMessage += getString(R.string.dialogalert_update_user_new_password_must_be_different) + "\n";
        }else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {

            errorMessage += getString(R.string.dialogalert_update_user_passwords_must_match) + "\n";
        }

        return errorMessage;
    }

    @Override
    public void onConfirmDialogClosed(String tag, boolean positive_clicked) {
        if(positive_clicked) {
            if(delinkTag.equals(tag) || "tag_dialog_confirm_delink_driver".equals(tag)) {

                // String concatenation binds tighter than the conditional, so only the driver
                // message has the driver id appended.
                ExternalLogger.d(getActivity(), delinkTag.equals(tag)? "Delink policy clicked":"Delink driver clicked:" + mCurrentDriverId);
                showProgress(true);
                DelinkPolicyRequest request = new DelinkPolicyRequest();
                // Both cases send the current policy number; only the driver case adds the named
                // driver id, so that id is the one difference between the two requests.
                request.setPolicyNumber(mCurrentPolicyId);
                if ("tag_dialog_confirm_delink_driver".equals(tag))
                    request.setNamedDriverID(mCurrentDriverId);
                DelinkPolicyDetailsArgs delinkArgs = new DelinkPolicyDetailsArgs();
                // The args combine the activity context with the request, and the task also
                // receives this fragment so it can report back.
                delinkArgs.setContext(getActivity());
                delinkArgs.setObjRequest(request);
                AsyncTaskDeLinkPolicy delinkTask = new AsyncTaskDeLinkPolicy(getActivity(), this);
                delinkTask.execute(delinkArgs);
            }
        }
    }
}

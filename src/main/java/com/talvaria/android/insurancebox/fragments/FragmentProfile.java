package com.talvaria.android.insurancebox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.activities.ActivityLauncher;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dal.DalPolicy;
import com.talvaria.android.vanguard.dataobjects.NamedDriverKeyValuePair;
import com.talvaria.android.vanguard.dataobjects.PolicyDetailsDataObject;
import com.talvaria.android.vanguard.policy.AsyncTaskDeLinkPolicy;
import com.talvaria.android.vanguard.policy.AsyncTaskGetPolicyDetails;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;

/**
 * Shows the policy number and named drivers and offers a delink action for each driver. Subclasses
 * supply the driver row layout and may set mPolicy. The confirm dialog gets this fragment as its
 * listener under TAG_DIALOG_CONFIRM_DELINK_DRIVER.
 */
public abstract class FragmentProfile extends Fragment implements DalPolicy.IDalPolicyListener,
        AsyncTaskDeLinkPolicy.IAsyncTaskDeLinkPolicyListener{

    protected TextView mPolicy;

    /**
     * Set from the tapped driver's key when a delink button is pressed, so the confirm step knows
     * which driver was chosen.
     */
    protected int mCurrentDriverId;
    protected String mCurrentPolicyId;

    private DalPolicy dalPolicy;

    protected final String TAG_DIALOG_CONFIRM_DELINK_DRIVER = "tag_dialog_confirm_delink_driver";

    private final String deLinkFailAlertTag = "tag_dialog_de_link_policy_fail";


    //broadcast to handle the fact any named drivers have been updated
    private BroadcastReceiver policyReceiver = new BroadcastReceiver() {
        // Any broadcast on the filter reloads the policy from the local store.
        @Override
        public void onReceive(Context context, Intent intent) {
            policyUpdated();
        }
    };

    /**
     * The root must be a RelativeLayout containing a WTextView item_named_driver_name. The
     * item_named_driver_btn button is optional.
     */
    protected abstract int getNamedDriverLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //setup the dal helper class
        dalPolicy = new DalPolicy(getActivity(), this);
    }


    @Override
    public void onResume() {
        super.onResume();
        //register reciver to see if any policy data is updated.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(policyReceiver,
                        new IntentFilter("com.talvaria.android.vanguard.policy.policy_details_synchronised"));

        // The local copy is read first so the screen fills at once. The web service fetch then
        // updates the store, and its broadcast reaches policyReceiver, which was registered above.
        dalPolicy.getPolicy(); //got to force retrieval of policy details
        //now update local db from the webservice
        new AsyncTaskGetPolicyDetails(getActivity()).execute();

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(policyReceiver);
    }


    //implementation of IDalPolicy to retrieve the policy and driver details from db (local)
    @Override
    public void onPolicyReceived(PolicyDetailsDataObject policyDetailsDataObject) {
        //only update the UI if we are in the correct state
        if(isResumed()) {
            //without a policy there is nothing to show, so restart the app
            if(policyDetailsDataObject == null || policyDetailsDataObject.getPolicyNumber() == null){
                // A missing policy or policy number restarts from ActivityLauncher as a new
                // clear-top task and finishes this activity.
                ExternalLogger.e(getActivity(), "policyDetailsDataObject null, restarting...");

                Intent intent = new Intent(getActivity(), ActivityLauncher.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
                return;
            }

            // Kept for subclasses as the policy number of the most recently loaded policy.
            mCurrentPolicyId = policyDetailsDataObject.getPolicyNumber();

            // If the container is absent, nothing is updated, not even the mPolicy text.
            LinearLayout llContainer = (LinearLayout) getView().findViewById(R.id.fragment_register_drivers_container);
            if (llContainer != null) {
                ArrayList<NamedDriverKeyValuePair> namedDrivers = policyDetailsDataObject.getNamedDrivers();

                //update policy id
                if (mPolicy != null)
                    mPolicy.setText(String.format(getString(R.string.profile_edit_policy), mCurrentPolicyId));

                //now tend to the named users if any...
                if (namedDrivers != null && namedDrivers.size() > 0) {
                    //first show the container
                    ExternalLogger.d(getActivity(), "namedDrivers:" + String.valueOf(namedDrivers.size()));
                    // The container is shown only when there is at least one driver. A null or
                    // empty list hides it below.
                    llContainer.setVisibility(View.VISIBLE);

                    //ensure view is empty before inflate so we do not have mult copies when this is called after fragment starts
                    llContainer.removeAllViews();

                    //insert registered users header text first
                    TextView headerView = (TextView) LayoutInflater.from(getActivity())
                            .inflate(R.layout.profile_section_header, llContainer, false);
                    // The section header goes in first, then one row per driver in list order.
                    headerView.setText(R.string.profile_section_header_registered_users);
                    llContainer.addView(headerView);

                    //now loop through named drivers and get view layout
                    for (int i = 0; i < namedDrivers.size(); i++) {
                        //get current entry
                        final NamedDriverKeyValuePair curEntry = namedDrivers.get(i);
                        //now lets get a view by inflating the layout
                        final RelativeLayout layoutOfView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(getNamedDriverLayoutId(), llContainer, false);
                        //now we have the appropriate layout view lets set the stuff needed, first the name of driver:-
                        //get name
                        final String driverName = curEntry.getValue();
                        //set
                        ((WTextView) layoutOfView.findViewById(R.id.item_named_driver_name)).setText(driverName);

                        //now lets deal with the delink button
                        final TextView btnOfLayoutView = (TextView) layoutOfView.findViewById(R.id.item_named_driver_btn);
                        //make sure the button is not null - just in case!
                        if (btnOfLayoutView != null) {
                            //let tag be the named driver entry, so we have that info available for click event if needed.
                            //Its a convient way of making this info available to the on click event!
                            btnOfLayoutView.setTag(curEntry);
                            //set some ui params
                            btnOfLayoutView.setTypeface(Typeface.DEFAULT_BOLD);

                            //now set the on click event
                            btnOfLayoutView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //get te tag if we have it
                                    NamedDriverKeyValuePair kvpDriver = null;
                                    if (v.getTag() instanceof NamedDriverKeyValuePair) {
                                        kvpDriver = (NamedDriverKeyValuePair) v.getTag();
                                    }

                                    // The driver key is cached before the connection check, so it
                                    // changes even when only the no-connection alert appears.
                                    if (kvpDriver != null) {
                                        //cache for easy access later, if required
                                        mCurrentDriverId = kvpDriver.getKey();

                                        //prompt user to have clicked delink
                                        if (!HTTPUtils.isHTTPConnectionPossible(getActivity(), false)) {
                                            WDialogAlert.newInstance(null, getString(R.string.dialogalert_noconnection_title),
                                                    getString(R.string.dialogalert_noconnection_message), false)
                                                    .show(getChildFragmentManager(), null);
                                        } else {
                                            //display yes / no prompt
                                            WDialogConfirm.newInstance(TAG_DIALOG_CONFIRM_DELINK_DRIVER, getString(R.string.fragment_register_edit_delink_driver_title),
                                                    String.format(getString(R.string.fragment_register_edit_delink_driver_msg), driverName),
                                                    getString(R.string.yes), getString(R.string.no), FragmentProfile.this)
                                                    .show(getChildFragmentManager(), TAG_DIALOG_CONFIRM_DELINK_DRIVER);
                                        }
                                    }
                                }
                            });
                        }
                        //finally add the inflated layout to the parent view!
                        llContainer.addView(layoutOfView);
                    }
                } else {
                    llContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Not handled by this fragment; only logs a warning.
    **/
    @Override
    public void onPoliciesReceived(final ArrayList<PolicyDetailsDataObject> listPolicyDetails) {
        ExternalLogger.w(getActivity(), "FragmentProfile.onPoliciesReceived called with " +
                (listPolicyDetails == null  ? "null" : "size:" + listPolicyDetails.size() + " list"));
        ExternalLogger.w(getActivity(), "This may be an error as this callback is not handled");
    }

    @Override
    public void onPolicyDeLinked(boolean deLinked) {
        //hide progress
        showProgress(false);

        //show failure if delink unsuccessful
        if(!deLinked){
            // Only a failure is reported. On either outcome the policy is reread so the driver
            // list matches the stored data.
            WDialogAlert.newInstance(deLinkFailAlertTag, getString(R.string.dialogalert_policy_de_linked_title),
                    getString(R.string.dialogalert_policy_de_linked_fail_message), false)
                    .show(getChildFragmentManager(), deLinkFailAlertTag);
        }
        //refresh policy information
        dalPolicy.getPolicy();
    }

    /**
     * The circle is changed only while the fragment is resumed and visible. A hide request at any
     * other time leaves it as it is.
     */
    protected void showProgress(boolean show){
        if (isResumed() && isVisible()) {
            Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    show, null, -1);
        }
    }

    /**
     * Called by policyReceiver. It reloads from the local store, and as a protected method
     * subclasses can override it.
     */
    protected void policyUpdated() {
        dalPolicy.getPolicy();
    }
}

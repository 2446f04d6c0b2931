/*
 * Shows a read-only profile. It bolds the prompt labels and asks DalUser for the stored user; when
 * the user arrives, it writes the email and the policy id into the layout. Named-driver rows use
 * the view-only row layout.
 */
package com.talvaria.android.insurancebox.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.vanguard.dal.DalUser;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.policy.PolicyUtils;

import java.util.Calendar;

public class FragmentProfileView extends FragmentProfile
                                    implements DalUser.IDalUserListener {

    private Calendar calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_profile_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        calendar = Calendar.getInstance();
        DalUser dal = new DalUser(getActivity(), this);
        dal.getUser();
        ((TextView)getView().findViewById(R.id.fragment_profile_email_prompt)).setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView)getView().findViewById(R.id.fragment_profile_policy_prompt)).setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected int getNamedDriverLayoutId() {
        return R.layout.item_named_driver_view;
    }

    @Override
    public void onUserReceived(UserDataObject userObj) {
        // A result that arrives while the fragment isn't resumed is dropped, so nothing is written
        // into views that may no longer be on screen.
        if(!isResumed()) {
            return;
        }

        if (userObj.getUserId() > 0) {
            setTextById(R.id.fragment_profile_email, userObj.getEmail());

            calendar.setTimeInMillis(userObj.getDob());
            // The policy id shown comes from PolicyUtils for the activity, not from the user
            // object.
            setTextById(R.id.fragment_profile_box, PolicyUtils.getPolicyId(getActivity()));
        }
    }

    /**
     * Ids that are missing from the layout, or that don't refer to a TextView, are silently
     * ignored.
     */
    private void setTextById(int id, String text) {
        View v = getView().findViewById(id);
        if(v != null && v instanceof TextView) {
            ((TextView)v).setText(text);
        }
    }
}

/*
 * Sliding menu whose items all share one click handler keyed on each view's tag string. Clicks
 * move the selection highlight, except for the logout and dashboard tags. Every tag is passed to
 * the activity through ISlidingMenuListener, which onAttach casts the activity to. Home starts
 * selected, and the activity can call updateCurrentHighlight to match the highlight to the screen
 * it shows.
 */
package com.talvaria.android.insurancebox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.R;

public class FragmentMenu extends Fragment {
    ISlidingMenuListener menuListener;

    View
            homeItem,
            profileItem,
            dashboardItem,
            documentsItem,
            claimsItem,
            settingsItem,
            helpItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Retrieve resources
        homeItem = getView().findViewById(R.id.fragment_menu_home);
        profileItem = getView().findViewById(R.id.fragment_menu_profile);
        dashboardItem = getView().findViewById(R.id.fragment_menu_dashboard);
        documentsItem = getView().findViewById(R.id.fragment_menu_documents);
        claimsItem = getView().findViewById(R.id.fragment_menu_claims);
        settingsItem = getView().findViewById(R.id.fragment_menu_settings);
        helpItem = getView().findViewById(R.id.fragment_menu_help);

        //Register click listeners
        homeItem.setOnClickListener(menuClickListener);
        profileItem.setOnClickListener(menuClickListener);
        dashboardItem.setOnClickListener(menuClickListener);
        documentsItem.setOnClickListener(menuClickListener);
        claimsItem.setOnClickListener(menuClickListener);
        settingsItem.setOnClickListener(menuClickListener);
        helpItem.setOnClickListener(menuClickListener);
        // The logout view shares the listener but has no field, so updateCurrentHighlight never
        // selects it.
        getView().findViewById(R.id.fragment_menu_logout).setOnClickListener(menuClickListener);

        homeItem.setSelected(true);
    }

    /**
     * Every view given this listener must carry a non-null tag, because getTag().toString() runs
     * on each click.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout and dashboard leave the current highlight as it is; the listener below still
            // receives their tags.
            if(!v.getTag().toString().equals(getString(R.string.sliding_menu_tag_logout)) && !v.getTag().toString().equals(getString(R.string.sliding_menu_tag_dashboard))) {
                updateCurrentHighlight(v.getTag().toString());
            }
            menuListener.onMenuItemSelected(v.getTag().toString());
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // There is no try/catch here, so a host without ISlidingMenuListener fails with a plain
        // ClassCastException.
        menuListener = (ISlidingMenuListener) activity;
    }

    /**
     * Clears every item, then selects one by tag. The profile-edit tag also highlights profile,
     * and any unknown tag falls back to home. The item fields must already be set by
     * onActivityCreated.
     */
    public void updateCurrentHighlight(String tag)
    {
       homeItem.setSelected(false);
       profileItem.setSelected(false);
       dashboardItem.setSelected(false);
       documentsItem.setSelected(false);
       claimsItem.setSelected(false);
       settingsItem.setSelected(false);
       helpItem.setSelected(false);

        if(getString(R.string.sliding_menu_tag_home).equals(tag))
        {
            homeItem.setSelected(true);
        }else if(getString(R.string.sliding_menu_tag_profile).equals(tag))
        {
            profileItem.setSelected(true);
        }
        else if(getString(R.string.sliding_menu_tag_profile_edit).equals(tag))
        {
            profileItem.setSelected(true);
        }
        else if(getString(R.string.sliding_menu_tag_dashboard).equals(tag))
        {
            dashboardItem.setSelected(true);
        }
        else if(getString(R.string.sliding_menu_tag_documents).equals(tag))
        {
            documentsItem.setSelected(true);
        }
        else if(getString(R.string.sliding_menu_tag_claims).equals(tag))
        {
            claimsItem.setSelected(true);
        }
        else if(getString(R.string.sliding_menu_tag_settings).equals(tag))
        {
            settingsItem.setSelected(true);
        }
        else if(getString(R.string.sliding_menu_tag_help).equals(tag))
        {
            helpItem.setSelected(true);
        }
        else
        {
            homeItem.setSelected(true);
        }
    }

    public interface ISlidingMenuListener
    {
        void onMenuItemSelected(String menuTag);
    }
}

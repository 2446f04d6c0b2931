/*
 * Home screen that hosts a news feed child fragment and a record button. onAttach requires the
 * activity to implement IStartRecordingListener. onActivityCreated adds the feed, forwards record
 * taps to that listener and hides a gradient view below API 17.
 */
package com.talvaria.android.insurancebox.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class FragmentMain extends Fragment {

    IStartRecordingListener recordingListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set up news feed fragment for display
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Replace keeps a single news feed in the content container each time this runs.
        transaction.replace(R.id.fragment_main_content, new FragmentNewsFeed(), FragmentNewsFeed.class.getSimpleName());
        transaction.commit();

        //Register on click listener
        ((WTextView) getView().findViewById(R.id.fragment_main_record)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set in onAttach, which runs before this view exists, so the listener is present
                // when the button is tapped.
                recordingListener.onStartRecordingRequested();
            }
        });

        //Hide gradient drawable if API < 17
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getView().findViewById(R.id.fragment_main_gradient).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            recordingListener = (IStartRecordingListener) activity;
        }
        catch(ClassCastException ex)
        {
            // Rethrown with the activity's name, so the message shows which host lacks the
            // interface.
            throw new ClassCastException(activity.toString() + " must implement IStartRecordingListener");
        }
    }

    public interface IStartRecordingListener
    {
        void onStartRecordingRequested();
    }
}

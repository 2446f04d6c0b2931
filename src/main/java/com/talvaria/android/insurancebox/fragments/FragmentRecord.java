/*
 * Shows the recording screen: a spinner image turned by a loaded rotate animation, and a stop
 * control. Tapping stop is forwarded to the hosting activity through IStopRecordingListener.
 * onAttach obtains that listener by casting the activity, so the stop click relies on onAttach
 * having run.
 */
package com.talvaria.android.insurancebox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class FragmentRecord extends Fragment {

    /**
     * Assigned only in onAttach; the stop click calls it without a null check.
     */
    IStopRecordingListener stopListener;

    public static interface IStopRecordingListener {
        public void onStopRecordingRequested();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recording, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView imageRotate = (ImageView)getView().findViewById(R.id.fragment_recording_spinner);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        // The animation starts once the view exists, since getView() is needed to find the
        // spinner.
        imageRotate.startAnimation(anim);

        ((WTextView)getView().findViewById(R.id.fragment_recording_stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopListener.onStopRecordingRequested();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement IStopRecordingListener fails the attach with a message
            // naming the activity.
            stopListener = (IStopRecordingListener)activity;
        }
        catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement IStopRecordingListener");
        }
    }
}

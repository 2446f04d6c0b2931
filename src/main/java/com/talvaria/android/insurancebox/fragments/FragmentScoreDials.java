/*
 * Base for score dial screens that show a left and a right score with labels. The argument bundle
 * carries both values, both labels and the layout id to inflate. Arguments are copied into fields
 * on activity creation and on every resume, and then the subclass's updateUI draws them. Later
 * setArguments calls merge keys and redraw if the fragment is resumed. Taps are reported to the
 * hosting activity, which must implement IFragmentScoreDials.
 */
package com.talvaria.android.insurancebox.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;

public abstract class FragmentScoreDials extends Fragment {

    protected static String TAG_SCORE_LEFT_VALUE = "tag_score_left_value";
    protected static String TAG_SCORE_LEFT_LABEL = "tag_score_left_label";
    protected static String TAG_SCORE_RIGHT_VALUE = "tag_score_right_value";
    protected static String TAG_SCORE_RIGHT_LABEL = "tag_score_right_label";
    protected static String TAG_LAYOUT_ID = "tag_layout_id";
    /**
     * Measured in dip; subclasses convert it to pixels to inset the fill circles.
     */
    protected final int mPadding = 20;
    protected DecimalFormat mDecimalFormat;
    protected IFragmentScoreDials mListener;
    protected int mLeftValue = 0;
    protected String mLeftString = "";
    protected int mRightValue = 0;
    protected String mRightString = "";

    /**
     * Builds the bundle that setArguments and onCreateView expect. The layout id must be present,
     * because onCreateView inflates it.
     */
    public static Bundle newArguments(int leftValue, String leftValueStr, int rightValue, String rightValueStr, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(TAG_SCORE_LEFT_VALUE, leftValue);
        bundle.putString(TAG_SCORE_LEFT_LABEL, leftValueStr);
        bundle.putInt(TAG_SCORE_RIGHT_VALUE, rightValue);
        bundle.putString(TAG_SCORE_RIGHT_LABEL, rightValueStr);
        bundle.putInt(TAG_LAYOUT_ID, layoutId);

        return bundle;

    }

    @Override
    public void setArguments(Bundle args) {

        // The first call stores args as is. Later calls merge into the existing bundle, so keys
        // absent from args keep their old values.
        if (getArguments() == null) {
            super.setArguments(args);
        } else {
            getArguments().putAll(args);
        }

        // Redraws only while resumed, when the view exists; otherwise the next onResume reloads
        // the fields.
        if (isResumed()) {
            loadArguments();
            updateUI();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(TAG_LAYOUT_ID), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDecimalFormat = new DecimalFormat("#,##0.0");	//	For setting a proper format

        loadArguments();
    }

    /**
     * Casts the activity, not the passed context. A host that does not implement the interface
     * fails here with a message naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (IFragmentScoreDials) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement IFragmentScoreDials");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadArguments();
        updateUI();
    }

    /**
     * Missing int keys read as 0 and missing labels as null. With no bundle, the fields keep their
     * previous values.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mLeftValue = bundle.getInt(TAG_SCORE_LEFT_VALUE);
            mLeftString = bundle.getString(TAG_SCORE_LEFT_LABEL);
            mRightValue = bundle.getInt(TAG_SCORE_RIGHT_VALUE);
            mRightString = bundle.getString(TAG_SCORE_RIGHT_LABEL);
        }
    }

    protected abstract void updateUI();

    public interface IFragmentScoreDials {
         void onDetailsRequested(int value, String desc);
    }
}

/*
 * Shows two score circles side by side, coloured and filled from the left and right values that
 * the base class loads from the arguments. Tap handlers are bound once, after the view exists.
 * updateUI runs on each resume and on argument changes while resumed, and redraws colours, sizes,
 * numbers and labels. A tap sends that side's current value and label to the hosting activity.
 */
package com.talvaria.android.insurancebox.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.SystemUtils;

public class FragmentScoreTwo extends FragmentScoreDials {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The super call loads the arguments before the listeners are bound. getView is non-null
        // here because onCreateView has run.
        super.onActivityCreated(savedInstanceState);

        setClickListeners();
    }


    @Override
    protected void updateUI() {
        View leftCircle = getView().findViewById(R.id.fragment_score_two_left_fill_bg);
        View rightCircle = getView().findViewById(R.id.fragment_score_two_right_fill_bg);

        Utils.setImageBackground(leftCircle, Utils.getBackgroundCircle(getActivity(), mLeftValue));
        Utils.setImageBackground(rightCircle, Utils.getBackgroundCircle(getActivity(), mRightValue));

        // Sizes the fill background based on the parent circle background image view
        BitmapDrawable bMap = (BitmapDrawable)getResources().getDrawable(R.drawable.score_circle);
        // One LayoutParams instance serves both circles, sized to the score_circle bitmap minus
        // the padding converted to pixels.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftCircle.getLayoutParams();
        lp.height = bMap.getBitmap().getHeight() - SystemUtils.dipToPixels(getActivity(), mPadding);
        lp.width = bMap.getBitmap().getWidth() - SystemUtils.dipToPixels(getActivity(), mPadding);
        leftCircle.setLayoutParams(lp);
        rightCircle.setLayoutParams(lp);

        float temp = Utils.createYTDNumber(mLeftValue);
        (((WTextView)getView().findViewById(R.id.fragment_score_two_left_value))).setText(mDecimalFormat.format(temp));

        temp = Utils.createYTDNumber(mRightValue);
        (((WTextView)getView().findViewById(R.id.fragment_score_two_right_value))).setText(mDecimalFormat.format(temp));

        (((WTextView)getView().findViewById(R.id.fragment_score_two_left_label))).setText(mLeftString);
        (((WTextView)getView().findViewById(R.id.fragment_score_two_right_label))).setText(mRightString);
    }

    /**
     * The listeners read the value and label fields when tapped, so later argument updates are
     * reflected without rebinding.
     */
    private void setClickListeners() {

        // Click handlers for the circles
        getView().findViewById(R.id.fragment_score_two_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDetailsRequested(mLeftValue, mLeftString);
            }
        });
        getView().findViewById(R.id.fragment_score_two_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDetailsRequested(mRightValue, mRightString);
            }
        });
    }
}

/*
 * Shows a centre drive score needle between left and right score circles. The centre score is read
 * from the user's stored SCORE stat each time updateUI runs, not from the arguments; the side
 * circles use the values the base class loaded. updateUI recolours and sizes the circles, writes
 * the three numbers and the labels, rebinds the tap handlers and sets the needle image rotated to
 * the centre score's angle. Each tap calls the listener with the tapped value and label.
 */
package com.talvaria.android.insurancebox.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.SystemUtils;

public class FragmentScoreOne extends FragmentScoreDials {

    @Override
    protected void updateUI() {
        View leftFill = getView().findViewById(R.id.fragment_score_one_left_fill_bg);
        View rightFill = getView().findViewById(R.id.fragment_score_one_right_fill_bg);
        ImageView hand = (ImageView)getView().findViewById(R.id.fragment_score_one_score_hand);

        Utils.setImageBackground(leftFill, Utils.getBackgroundCircle(getActivity(), mLeftValue));
        Utils.setImageBackground(rightFill, Utils.getBackgroundCircle(getActivity(), mRightValue));

        // Sizes the fill background based on the parent circle background image view
        BitmapDrawable bMap = (BitmapDrawable)getResources().getDrawable(R.drawable.score_circle);
        // Both circles get this same LayoutParams object, sized to the score_circle bitmap less
        // the padding in pixels on each dimension, so they always match.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftFill.getLayoutParams();
        lp.height = bMap.getBitmap().getHeight() - SystemUtils.dipToPixels(getActivity(), mPadding);
        lp.width = bMap.getBitmap().getWidth() - SystemUtils.dipToPixels(getActivity(), mPadding);
        leftFill.setLayoutParams(lp);
        rightFill.setLayoutParams(lp);

        // Centre score, read fresh on each call.
        int value = loadArguments();

        updateScoreValues(value, mLeftValue, mRightValue);

        updateLabels(mLeftString, mRightString);


        // Rebinding on each updateUI replaces the previous listeners. The side listeners read the
        // fields at tap time.
        setClickListeners();

        // Uses the same angle mapping as the detail view's needle, applied as a static rotated
        // bitmap: a score of 50 leaves the hand unrotated and 100 turns it 147.6 degrees.
        hand.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hand ), (float)(value / 100.0F * 295.2F - 147.6)));
    }
    /**
     * Multiplies the SCORE stat by 100 and rounds, e.g. 0.734 becomes 73. This is separate from
     * the base class's private loadArguments and does not touch the argument bundle.
     */
    private int loadArguments() {

        int score = (int)Math.round(UserUtils.getStat(getActivity(), UserUtils.eStatType.SCORE).doubleValue() * 100.0d);

        return score;
    }

    private void setClickListeners() {
        getView().findViewById(R.id.fragment_score_one_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDetailsRequested(mLeftValue, mLeftString);
            }
        });
        getView().findViewById(R.id.fragment_score_one_score_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stat-based score with the drive score label, which the detail view
                // matches to pick the overall text.
                mListener.onDetailsRequested(loadArguments(), getString(R.string.fragment_score_drivescore));
            }
        });
        getView().findViewById(R.id.fragment_score_one_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDetailsRequested(mRightValue, mRightString);
            }
        });
    }

    /**
     * Each value passes through Utils.createYTDNumber before being formatted to one decimal place.
     */
    private void updateScoreValues(int score, int leftValue, int rightValue)
    {
        float temp = Utils.createYTDNumber(score);
        (((WTextView)getView().findViewById(R.id.fragment_score_one_score_value))).setText(mDecimalFormat.format(temp));

        temp = Utils.createYTDNumber(leftValue);
        ((WTextView)getView().findViewById(R.id.fragment_score_one_left_value)).setText(mDecimalFormat.format(temp));

        temp = Utils.createYTDNumber(rightValue);
        ((WTextView)getView().findViewById(R.id.fragment_score_one_right_value)).setText(mDecimalFormat.format(temp));
    }

    private void updateLabels(String leftLabel, String rightLabel)
    {
        ((WTextView)getView().findViewById(R.id.fragment_score_one_left_label)).setText(leftLabel);
        ((WTextView)getView().findViewById(R.id.fragment_score_one_right_label)).setText(rightLabel);
    }

    /**
     * The output takes the bounding box of the rotated image, so the hand bitmap grows for angles
     * that are not multiples of 90. Filtering smooths the rotated pixels.
     */
    private Bitmap rotateBitmap(Bitmap src, float degree) {

        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


}

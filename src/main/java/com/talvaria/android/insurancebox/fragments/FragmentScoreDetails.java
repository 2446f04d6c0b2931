/*
 * Shows one score in detail: a needle image swings to the score's angle, a number counts up to a
 * value derived from the score, and a label and description text are filled in. The score and its
 * label arrive in the argument bundle under the two keys below. onActivityCreated reads them once,
 * starts the needle and fixes targetScore. onResume posts scoreAnimator on a fresh Handler, and it
 * re-posts itself every 50 ms until currentScore reaches targetScore. onPause clears that handler
 * so no tick runs while paused. The description is chosen by matching the label against known
 * category strings and banding the score.
 */
package com.talvaria.android.insurancebox.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.wunelliui.widgets.WTextView;

import java.text.DecimalFormat;

public class FragmentScoreDetails extends Fragment {

    /**
     * Argument keys: callers put an int score (read with default 0) and a label string under
     * these.
     */
    public static final String TAG_SCORE_VALUE = "tag_score_value";
    public static final String TAG_SCORE_LABEL = "tag_score_label";
    /**
     * End value of the count-up. It is set from the argument score in onActivityCreated and is
     * also read by getDescription for the overall text.
     */
    float targetScore = (float) 0.0;
    /**
     * Value currently shown. It persists across pause and resume, so a resumed count continues
     * from where it stopped rather than from zero.
     */
    float currentScore = (float)0.0;
    private DecimalFormat scoreFormat;	//	For setting a proper format
    /**
     * Created in onResume and dropped in onPause; scoreAnimator re-posts through it while the
     * fragment is resumed.
     */
    private Handler handler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the fragment
        // manager adds the view.
        View view = inflater.inflate(R.layout.fragment_score_details, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One decimal place with digit grouping and a leading zero, e.g. 1234.56 shows as 1,234.6
        // and 0.25 as 0.2.
        scoreFormat = new DecimalFormat("#,##0.0");
        String label = null;
        // Without arguments the score stays 0, which leaves the needle at its start angle.
        int value = 0;
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            value = bundle.getInt(TAG_SCORE_VALUE, 0);
            label = bundle.getString(TAG_SCORE_LABEL);
        }
        ImageView hand = (ImageView)getView().findViewById(R.id.fragment_score_details_score_hand);
        BitmapDrawable bMap = (BitmapDrawable)getResources().getDrawable( R.drawable.hand );
        // The pivot is half the hand drawable's bitmap size in pixels, so the needle spins about
        // the middle of the image.
        int height = bMap.getBitmap().getHeight();
        int width = bMap.getBitmap().getWidth();
        // Start is fixed at -147.6 degrees and the end maps the score linearly over 295.2 degrees.
        // A score of 0 stays at -147.6, 50 ends at 0 (unrotated), 75 ends at 73.8 and 100 ends at
        // 147.6.
        RotateAnimation ra = new RotateAnimation(
                -147.6F,
                (float)(value / 100.0F * 295.2F - 147.6), // maps 0-100 onto a 295.2 degree arc
                width/2,
                height/2); // pivot on center

        // Constant speed. fillAfter keeps the needle at its end angle once the 500 ms run ends
        // instead of snapping back to the start.
        ra.setInterpolator(new LinearInterpolator());
        ra.setFillAfter(true);
        ra.setDuration(500);

        // startAnimation is what starts it at once; setAnimation only attaches the same object.
        hand.setAnimation(ra);
        hand.startAnimation(ra);

        // Set before onResume posts scoreAnimator, which reads it; getDescription below also reads
        // it for the overall text.
        targetScore = Utils.createYTDNumber(value);

        ((WTextView)getView().findViewById(R.id.fragment_score_details_label)).setText(label);

        ((WTextView)getView().findViewById(R.id.fragment_score_details_desc)).setText(getDescription(value, label));


    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any handler left from an earlier resume so two tick chains never run at once.
        if(handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Each resume restarts ticking from the current value of currentScore.
        handler = new Handler();
        handler.post(scoreAnimator);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Each tick adds a tenth of targetScore, so a positive target is reached in about ten ticks of
     * 50 ms, roughly matching the 500 ms needle swing. For example, target 4.0 steps 0.4, 0.8 and
     * so on until a step reaches or passes 4.0 and is clamped. A zero target adds nothing and
     * clamps on the first tick.
     */
    private Runnable scoreAnimator = new Runnable() {
        @Override
        public void run() {
            currentScore += targetScore/10;
            if(currentScore < targetScore)
            {
                handler.postDelayed(scoreAnimator, 50);
            }
            else
            {
                // Clamps the overshoot of the last step, or of a resumed count that had already
                // finished, so the exact target is shown. No further tick is posted.
                currentScore = targetScore;
            }

            (((WTextView)getView().findViewById(R.id.fragment_score_details_score_tv))).setText(scoreFormat.format(currentScore));
        }
    };

    /**
     * Returns a new bitmap of src rotated by degree. Its size is the bounding box of the rotated
     * image, so for angles that are not multiples of 90 it is larger than src; filter true smooths
     * the edges.
     */
    public Bitmap rotateImage(Bitmap src, float degree) {

        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Chooses the text by matching desc exactly against four category labels, each banded on value
     * in steps of 20. Below 20 is red, then orange, yellow and lime, and 80 or more is green, so a
     * braking score of 45 gets the braking yellow text. The overall drive score label ignores
     * value and uses targetScore instead, and any other label gives an empty string.
     */
    private String getDescription(int value, String desc)
    {
        String out = "";
        if(desc.equals(getString(R.string.fragment_score_speeding))) {
            if(value < 20) {
                out = getString(R.string.fragment_score_details_speed_red);
            }
            else if(value < 40) {
                out = getString(R.string.fragment_score_details_speed_orange);
            }
            else if(value < 60) {
                out = getString(R.string.fragment_score_details_speed_yellow);
            }
            else if(value < 80) {
                out = getString(R.string.fragment_score_details_speed_lime);
            }
            else {
                out = getString(R.string.fragment_score_details_speed_green);
            }
        }
        else if(desc.equals(getString(R.string.fragment_score_braking))) {
            if(value < 20) {
                out = getString(R.string.fragment_score_details_braking_red);
            }
            else if(value < 40) {
                out = getString(R.string.fragment_score_details_braking_orange);
            }
            else if(value < 60) {
                out = getString(R.string.fragment_score_details_braking_yellow);
            }
            else if(value < 80) {
                out = getString(R.string.fragment_score_details_braking_lime);
            }
            else {
                out = getString(R.string.fragment_score_details_braking_green);
            }
        }
        else if(desc.equals(getString(R.string.fragment_score_acceleration))) {
            if(value < 20) {
                out = getString(R.string.fragment_score_details_acceleration_red);
            }
            else if(value < 40) {
                out = getString(R.string.fragment_score_details_acceleration_orange);
            }
            else if(value < 60) {
                out = getString(R.string.fragment_score_details_acceleration_yellow);
            }
            else if(value < 80) {
                out = getString(R.string.fragment_score_details_acceleration_lime);
            }
            else {
                out = getString(R.string.fragment_score_details_acceleration_green);
            }
        }
        else if(desc.equals(getString(R.string.fragment_score_night_driving))) {
            if(value < 20) {
                out = getString(R.string.fragment_score_details_night_red);
            }
            else if(value < 40) {
                out = getString(R.string.fragment_score_details_night_orange);
            }
            else if(value < 60) {
                out = getString(R.string.fragment_score_details_night_yellow);
            }
            else if(value < 80) {
                out = getString(R.string.fragment_score_details_night_lime);
            }
            else {
                out = getString(R.string.fragment_score_details_night_green);
            }
        }
        else if(desc.equals(getString(R.string.fragment_score_drivescore))) {
            // Scales targetScore by ten and truncates, e.g. 3.47 becomes 34, which selects the
            // overall_3_4 text.
            out = getOverallText((int)(10*targetScore));
        }

        return out;
    }

    /**
     * Maps a score from 0 to 50 to its overall text. Cases 0 and 1 share one string, and anything
     * outside 0 to 50 falls through to the empty string.
     */
    private String getOverallText(int score)
    {
        String out = "";

        switch (score)
        {
            case 0: out = getString(R.string.fragment_score_details_overall_0_1); break;
            case 1: out = getString(R.string.fragment_score_details_overall_0_1); break;
            case 2: out = getString(R.string.fragment_score_details_overall_0_2); break;
            case 3: out = getString(R.string.fragment_score_details_overall_0_3); break;
            case 4: out = getString(R.string.fragment_score_details_overall_0_4); break;
            case 5: out = getString(R.string.fragment_score_details_overall_0_5); break;
            case 6: out = getString(R.string.fragment_score_details_overall_0_6); break;
            case 7: out = getString(R.string.fragment_score_details_overall_0_7); break;
            case 8: out = getString(R.string.fragment_score_details_overall_0_8); break;
            case 9: out = getString(R.string.fragment_score_details_overall_0_9); break;
            case 10: out = getString(R.string.fragment_score_details_overall_1_0); break;
            case 11: out = getString(R.string.fragment_score_details_overall_1_1); break;
            case 12: out = getString(R.string.fragment_score_details_overall_1_2); break;
            case 13: out = getString(R.string.fragment_score_details_overall_1_3); break;
            case 14: out = getString(R.string.fragment_score_details_overall_1_4); break;
            case 15: out = getString(R.string.fragment_score_details_overall_1_5); break;
            case 16: out = getString(R.string.fragment_score_details_overall_1_6); break;
            case 17: out = getString(R.string.fragment_score_details_overall_1_7); break;
            case 18: out = getString(R.string.fragment_score_details_overall_1_8); break;
            case 19: out = getString(R.string.fragment_score_details_overall_1_9); break;

            case 20: out = getString(R.string.fragment_score_details_overall_2_0); break;
            case 21: out = getString(R.string.fragment_score_details_overall_2_1); break;
            case 22: out = getString(R.string.fragment_score_details_overall_2_2); break;
            case 23: out = getString(R.string.fragment_score_details_overall_2_3); break;
            case 24: out = getString(R.string.fragment_score_details_overall_2_4); break;
            case 25: out = getString(R.string.fragment_score_details_overall_2_5); break;
            case 26: out = getString(R.string.fragment_score_details_overall_2_6); break;
            case 27: out = getString(R.string.fragment_score_details_overall_2_7); break;
            case 28: out = getString(R.string.fragment_score_details_overall_2_8); break;
            case 29: out = getString(R.string.fragment_score_details_overall_2_9); break;

            case 30: out = getString(R.string.fragment_score_details_overall_3_0); break;
            case 31: out = getString(R.string.fragment_score_details_overall_3_1); break;
            case 32: out = getString(R.string.fragment_score_details_overall_3_2); break;
            case 33: out = getString(R.string.fragment_score_details_overall_3_3); break;
            case 34: out = getString(R.string.fragment_score_details_overall_3_4); break;
            case 35: out = getString(R.string.fragment_score_details_overall_3_5); break;
            case 36: out = getString(R.string.fragment_score_details_overall_3_6); break;
            case 37: out = getString(R.string.fragment_score_details_overall_3_7); break;
            case 38: out = getString(R.string.fragment_score_details_overall_3_8); break;
            case 39: out = getString(R.string.fragment_score_details_overall_3_9); break;

            case 40: out = getString(R.string.fragment_score_details_overall_4_0); break;
            case 41: out = getString(R.string.fragment_score_details_overall_4_1); break;
            case 42: out = getString(R.string.fragment_score_details_overall_4_2); break;
            case 43: out = getString(R.string.fragment_score_details_overall_4_3); break;
            case 44: out = getString(R.string.fragment_score_details_overall_4_4); break;
            case 45: out = getString(R.string.fragment_score_details_overall_4_5); break;
            case 46: out = getString(R.string.fragment_score_details_overall_4_6); break;
            case 47: out = getString(R.string.fragment_score_details_overall_4_7); break;
            case 48: out = getString(R.string.fragment_score_details_overall_4_8); break;
            case 49: out = getString(R.string.fragment_score_details_overall_4_9); break;

            case 50: out = getString(R.string.fragment_score_details_overall_5_0); break;
        }

        return out;
    }
}

/*
 * Lets the user pick a snooze of 0 to 6 whole hours with plus and minus buttons, showing the hour
 * count and the clock time it leads to. The listener is resolved in onAttach and is the target
 * fragment if one was set, otherwise the hosting activity. OK and cancel both run the exit
 * animation; cancel first resets the count to 0. Only when the box animation ends is
 * onSnoozeSelected called with the tag and the hour count, after which the dialog dismisses
 * itself.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvaria.android.wunelliui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WDialogSnooze extends DialogFragment {

    public interface IDialogSnoozeListener {
        public void onSnoozeSelected(String tag, int snoozeHours);
    }

    /**
     * Equals 3,600,000 ms, so at the cap of 6 hours the int product is 21,600,000 and stays well
     * within int range.
     */
    public static final int MILLIS_IN_HOUR = 60 * 60 * 1000;

    private IDialogSnoozeListener listener;
    /**
     * Static, so every instance shares it and each newInstance call overwrites it. It is not saved
     * in the arguments.
     */
    private static String tag = "";
    /**
     * The plus and minus handlers keep this between 0 and 6.
     */
    private int snoozeHours = 0;
    private TextView hoursText, timeText;
    /**
     * Created in onCreate, which runs before onCreateView uses it through updateDisplay.
     */
    SimpleDateFormat timeFormat;

    public static WDialogSnooze newInstance(String tag) {
        WDialogSnooze dialogSnooze = new WDialogSnooze();
        WDialogSnooze.tag = tag;
        return dialogSnooze;
    }

    /**
     * When a target fragment is set, onAttach casts it to the listener instead of the activity;
     * request code 0.
     */
    public static WDialogSnooze newInstance(String tag, Fragment fragment) {
        WDialogSnooze dialogSnooze = new WDialogSnooze();
        WDialogSnooze.tag = tag;
        dialogSnooze.setTargetFragment(fragment, 0);
        return dialogSnooze;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The rethrown message names the activity even when the cast that failed was on the target
        // fragment.
        try {
            Fragment target = getTargetFragment();
            if (target == null)
                listener = (IDialogSnoozeListener) activity;
            else
                listener = (IDialogSnoozeListener) target;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                                 + " must implement IDialogSnoozeListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Resizes the dialog window when the soft keyboard appears instead of letting the keyboard
        // cover it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = inflater.inflate(R.layout.wdialog_snooze, container);

        hoursText = (TextView)v.findViewById(R.id.dialog_snooze_hours);
        timeText = (TextView)v.findViewById(R.id.dialog_snooze_time);

        // Starts by showing 0 hours and the current time.
        updateDisplay(0);

        View button = v.findViewById(R.id.dialog_snooze_plus);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (snoozeHours < 6) {
                    snoozeHours++;
                    updateDisplay(snoozeHours);
                }
            }
        });

        button = v.findViewById(R.id.dialog_snooze_minus);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (snoozeHours > 0) {
                    snoozeHours--;
                    updateDisplay(snoozeHours);
                }
            }
        });

        // The empty listener makes the view clickable, so a tap on the backdrop stops there
        // instead of reaching views behind the dialog.
        View fadedLayout = v.findViewById(R.id.dialog_snooze_faded_layout);
        // intercept Click event
        fadedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The box layout also swallows taps.
        View boxLayout = v.findViewById(R.id.dialog_snooze_box_layout);
        // intercept Click event
        boxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        button = v.findViewById(R.id.dialog_snooze_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateOut();
            }
        });

        button = v.findViewById(R.id.dialog_snooze_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports 0 hours to the listener.
                snoozeHours = 0;
                animateOut();
            }
        });

        return v;
    }

    /**
     * The hour count is added to the current time and formatted as HH:mm, so at 22:30 with 3 hours
     * the time shown is 01:30, wrapping past midnight.
     */
    private void updateDisplay(int hours) {
        hoursText.setText(getString(R.string.dialog_snooze_hours, hours));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis() + hours * MILLIS_IN_HOUR);
        timeText.setText(getString(R.string.dialog_snooze_time, timeFormat.format(cal.getTime())));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View fadedLayout = getView().findViewById(R.id.dialog_snooze_faded_layout);
        View boxLayout = getView().findViewById(R.id.dialog_snooze_box_layout);

        // Uses the same tag rule as in animateOut: with a tag set, no entry animation runs.
        if (fadedLayout.getTag() == null) {

            // load animation
            if (fadedLayout.getVisibility() != View.GONE) {
                Animation bgAnimation = AnimationUtils.loadAnimation(getActivity(),
                                                                     R.anim.dialog_bg_in);
                fadedLayout.startAnimation(bgAnimation);
            }
            if (boxLayout.getVisibility() != View.GONE) {
                Animation boxAnimation = AnimationUtils.loadAnimation(getActivity(),
                                                                      R.anim.dialog_box_in);
                boxLayout.startAnimation(boxAnimation);
            }
        }
    }

    /**
     * With a tag on the faded layout, the dialog dismisses at once and the listener is never
     * called.
     */
    private void animateOut() {
        View fadedLayout = getView().findViewById(R.id.dialog_snooze_faded_layout);
        View boxLayout = getView().findViewById(R.id.dialog_snooze_box_layout);

        if(fadedLayout.getTag()==null) {

            // load out animation
            Animation bgAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_out);
            Animation boxAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_out);
            // animate dialog
            fadedLayout.startAnimation(bgAnimation);
            boxLayout.startAnimation(boxAnimation);
            // The callback and dismiss wait for the box animation to end, so the listener learns
            // the result only after the exit animation finishes.
            boxAnimation.setAnimationListener(new Animation.AnimationListener() {
    
                @Override
                public void onAnimationStart(Animation animation) {
                }
    
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
    
                @Override
                public void onAnimationEnd(Animation animation) {
                    // callback
                    if (listener != null) {
                        listener.onSnoozeSelected(tag, snoozeHours);
                    }
                    dismiss();
                }
            });
        } else {
            // This path dismisses without reporting a choice.
            dismiss();
        }
    }
}

/*
 * Shows a frameless, non-cancellable alert with a title, a message and up to three action buttons.
 * It reports which button was pressed, together with the dialog's tag, to the host activity.
 * newInstance puts all settings into the arguments, and onAttach reads back the tag and casts the
 * activity to the listener. onCreateView fills the layout and wires the buttons, and
 * dismissWithResult plays the exit animation before calling the listener and dismissing. The
 * emergency button shows only when newInstance was asked for it.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class WDialogIncidentDetected extends DialogFragment {
    /**
     * Button ids passed to onIncidentDetectedDialogClosed: 0 for cancel, 1 for call me, 2 for
     * emergency.
     */
    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_CALL_ME = 1;
    public static final int BUTTON_EMERGENCY = 2;

    /**
     * -1 keeps the layout's gravity. Set it before the view is built, since it is not kept in the
     * arguments.
     */
    private int messageGravity = -1;
    private WTextView titleView, messageView, cancelView, callMeView, emergencyView;

    private IIncidentDetectedDialogListener listener;
    /**
     * This instance's tag, kept in the arguments and read back on attach.
     */
    private String dialogTag;

    /**
     * There is no fragment callback; the activity must implement the interface. The tag is read
     * here from the arguments, so the fragment must come from newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dialogTag = getArguments().getString("dialog-tag");
        try {
            listener = (IIncidentDetectedDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IIncidentDetectedDialogListener");
        }
    }

    public static WDialogIncidentDetected newInstance(String dialogTag, String title, String message, boolean showEmergencyBtn) {
        WDialogIncidentDetected f = new WDialogIncidentDetected();
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putBoolean("dialog-showemergency", showEmergencyBtn);
        args.putString("dialog-tag", dialogTag);
        f.setArguments(args);
        // Back and outside touches do not close it, so there is no cancel path to report; each
        // button reports its own id.
        f.setCancelable(false);
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(WDialogIncidentDetected.class.getSimpleName(), WDialogIncidentDetected.class.getSimpleName());
        super.onSaveInstanceState(outState);
    }

    public void setMessageAlignment(int alignment) {
        messageGravity = alignment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * Makes the window background transparent, so only the layout's own faded background and box
     * show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.wdialog_incident_detected, container);

        titleView = (WTextView) rootView.findViewById(R.id.wdialogincident_title);
        titleView.setText(getArguments().getString("dialog-title"));

        messageView = (WTextView) rootView.findViewById(R.id.wdialogincident_message);
        messageView.setText(getArguments().getString("dialog-message"));

        if (messageGravity != -1) messageView.setGravity(messageGravity);

        cancelView = (WTextView) rootView.findViewById(R.id.wdialogincident_btn_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(dialogTag, BUTTON_CANCEL);
            }
        });

        callMeView = (WTextView) rootView.findViewById(R.id.wdialogincident_btn_callme);
        callMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(dialogTag, BUTTON_CALL_ME);
            }
        });

        emergencyView = (WTextView) rootView.findViewById(R.id.wdialogincident_btn_emergency);
        // When hidden, the button is GONE, so its click listener cannot be reached.
        emergencyView.setVisibility(getArguments().getBoolean("dialog-showemergency") ? View.VISIBLE : View.GONE);
        emergencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(dialogTag, BUTTON_EMERGENCY);
            }
        });

        return rootView;
    }

    /**
     * Animates in unless the faded layout has a tag; views that are GONE are skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View fadedLayout = getView().findViewById(R.id.wdialogincident_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogincident_box_layout);

        if (fadedLayout.getTag() == null) {
            if (fadedLayout.getVisibility() != View.GONE) {
                Animation animationFadedIn = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in);
                fadedLayout.startAnimation(animationFadedIn);
            }
            if (boxLayout.getVisibility() != View.GONE) {
                Animation animationBoxIn = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in);
                boxLayout.startAnimation(animationBoxIn);
            }
        }
    }

    /**
     * The parameter shadows the field, and every caller passes the field. With animation, the
     * listener runs when the box animation ends and then dismiss() is called; a tag on the faded
     * layout makes both happen at once.
     */
    private void dismissWithResult(final String dialogTag, final int buttonId) {
        final View fadedLayout = getView().findViewById(R.id.wdialogincident_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogincident_box_layout);

        if (fadedLayout.getTag() == null) {
            Animation animationFadedOut = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_out);
            Animation animationBoxOut = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_out);
            fadedLayout.startAnimation(animationFadedOut);
            boxLayout.startAnimation(animationBoxOut);
            animationBoxOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onIncidentDetectedDialogClosed(dialogTag, buttonId);
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            listener.onIncidentDetectedDialogClosed(dialogTag, buttonId);
            dismiss();
        }
    }

    /**
     * buttonId is one of the BUTTON_ constants; dialogTag is the tag given to newInstance.
     */
    public interface IIncidentDetectedDialogListener {
        void onIncidentDetectedDialogClosed(String dialogTag, int buttonId);
    }
}

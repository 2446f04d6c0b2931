/*
 * Shows a frameless dialog whose text field starts with the given text. On the positive or
 * negative button it reports the field's current text and true or false to one listener. onAttach
 * picks the listener, onCreateView fills the field and wires the buttons, and onActivityCreated
 * plays the entry animation. dismissWithResult plays the exit animation before reporting and
 * dismissing. Cancelling the dialog also reports the text, with false. The argument key
 * dialog-edittext holds the starting text here, not a flag.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.widgets.WEditText;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class WDialogEditText extends DialogFragment {
    private static final String TAG = WDialogEditText.class.getSimpleName();
    /**
     * Static, starts false and is read by onCancel; while it is false, cancelling reports to the
     * listener.
     */
    private static boolean disableBackCallback = false;
    private int messageGravity = -1;
    private WTextView positiveView, negativeView;
    private WEditText editText;

    private IEditTextDialogListener listener;
    /**
     * Static and shared by every instance. newInstance sets it to null, so unless setListener runs
     * first, onAttach casts the activity.
     */
    private static Fragment callbackFragment;

    /**
     * Keeps a listener from setListener; otherwise it uses callbackFragment when set, or else the
     * activity, which must implement IEditTextDialogListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (listener == null) {
                if (callbackFragment == null) {
                    listener = (IEditTextDialogListener) activity;
                } else {
                    listener = (IEditTextDialogListener) callbackFragment;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IEditTextDialogListener");
        }

    }

    /**
     * Resizes the window when the keyboard opens, so the text field and buttons stay visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The values go into the arguments, so a recreated fragment reads them again.
     */
    public static WDialogEditText newInstance(String title, String editText, String positiveButton, String negativeButton) {
        WDialogEditText f = new WDialogEditText();
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-edittext", editText);
        args.putString("dialog-positive", positiveButton);
        args.putString("dialog-negative", negativeButton);

        f.setArguments(args);
        callbackFragment = null;
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(WDialogEditText.class.getSimpleName(), WDialogEditText.class.getSimpleName());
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
     * Reads getArguments(), so the fragment must come from newInstance. The field is made visible
     * and filled before the buttons are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wdialog_edittext, container);

        editText = (WEditText) rootView.findViewById(R.id.wdialogedittext_edittext);
        editText.setVisibility(View.VISIBLE);
        editText.setText(getArguments().getString("dialog-edittext"));

        positiveView = (WTextView) rootView.findViewById(R.id.wdialogedittext_positive);
        positiveView.setText(getArguments().getString("dialog-positive"));
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(true);
            }
        });

        negativeView = (WTextView) rootView.findViewById(R.id.wdialogedittext_negative);
        negativeView.setText(getArguments().getString("dialog-negative"));
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(false);
            }
        });

        return rootView;
    }

    /**
     * Animates the background and box in unless the faded layout has a tag; views that are GONE
     * are not animated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View fadedLayout = getView().findViewById(R.id.wdialogedittext_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogedittext_box_layout);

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
     * Reads the text before any animation, so the value at the click is what gets reported. With
     * animation, the listener runs when the box animation ends and then dismiss() is called; with
     * a tag on the faded layout both happen at once.
     */
    private void dismissWithResult(final boolean result) {
        final View fadedLayout = getView().findViewById(R.id.wdialogedittext_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogedittext_box_layout);
        final String text = this.editText.getText().toString();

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
                    listener.onEditTextDialogClosed(text, result);
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            listener.onEditTextDialogClosed(text, result);
            dismiss();
        }
    }

    /**
     * Reports the current text with false. Unlike the buttons, it plays no exit animation.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (!disableBackCallback) {
            listener.onEditTextDialogClosed(editText.getText().toString(), false);
        }
    }

    /**
     * A listener set before attach is kept by onAttach; setting it later replaces the one onAttach
     * chose.
     */
    public void setListener(IEditTextDialogListener listener) {
        this.listener = listener;
    }

    /**
     * inputText is the field's content when the dialog closed; result is true only for the
     * positive button.
     */
    public interface IEditTextDialogListener {
        void onEditTextDialogClosed(String inputText, boolean result);
    }
}

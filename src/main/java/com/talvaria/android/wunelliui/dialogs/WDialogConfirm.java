/*
 * Shows a frameless confirmation dialog with a title, a message, a positive and a negative button,
 * and optionally a text field. It reports the outcome to one listener as a tag plus a boolean. The
 * newInstance overloads write their settings into static fields, and keepSettings copies them into
 * the arguments bundle, so each instance reads its own values even after the system recreates it.
 * onAttach picks the listener, onCreateView fills the layout and wires the buttons, and
 * onActivityCreated plays the entry animation. dismissWithResult or onCancel report the result. A
 * tag set on the faded background view turns off both the entry and exit animations.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.widgets.WEditText;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class WDialogConfirm extends DialogFragment implements View.OnKeyListener {

    /**
     * -1 means keep the gravity from the layout; any other value is applied to the message in
     * onCreateView. It lives only in this instance and is not in the arguments, so it must be set
     * before the view is built, and a fragment the system recreates starts at -1 again.
     */
    private int messageGravity = -1;
    private WTextView titleView, messageView, positiveView, negativeView;
    /**
     * Looked up in both branches of onCreateView, so it is non-null once the view exists, even
     * when hidden. onCancel and dismissWithResult read it only when the edit-text flag is set.
     */
    private WEditText editTextView;

    /**
     * Chosen once in onAttach unless setListener already set it; every result goes here.
     */
    private IConfirmDialogListener listener;
    /**
     * The callback passed to newInstance, held only by this instance and never put in the bundle,
     * so a recreated fragment has null here.
     */
    private Fragment ownCallbackFragment;
    /**
     * These fields are static and each newInstance call overwrites them, so newInstance copies
     * them into the new instance's arguments, which the instance reads instead.
     */
    private static String dialogTag;
    /**
     * No overload without this parameter resets it, so its value carries over from the last
     * overload that set it.
     */
    private static boolean disableBackCallback = false;
    private static boolean showEditText = false;
    private static Fragment callbackFragment;

    /**
     * Keeps a listener set earlier through setListener. Otherwise, when the arguments say a
     * callback was given, it uses ownCallbackFragment or, if that is null as after recreation, the
     * parent fragment. With no callback, or when neither is available, the activity must implement
     * IConfirmDialogListener. It reads getArguments(), so the fragment must come from newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (listener == null) {
                Fragment callback = null;
                if (getArguments().getBoolean("dialog-has-callback")) {
                    callback = ownCallbackFragment != null ? ownCallbackFragment : getParentFragment();
                }
                if (callback == null) {
                    listener = (IConfirmDialogListener) activity;
                } else {
                    listener = (IConfirmDialogListener) callback;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IConfirmDialogListener");
        }

    }

    /**
     * Lets the window resize when the soft keyboard opens, so the optional text field and the
     * buttons stay above it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Plain dialog: clears the callback and the text field flag and sets the tag, leaving
     * disableBackCallback as the last overload set it.
     */
    public static WDialogConfirm newInstance(String dialogTag, String title, String message, String positiveButton, String negativeButton) {
        WDialogConfirm f = new WDialogConfirm();
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveButton);
        args.putString("dialog-negative", negativeButton);

        f.setArguments(args);
        callbackFragment = null;
        showEditText = false;
        WDialogConfirm.dialogTag = dialogTag;
        keepSettings(f);
        return f;
    }

    /**
     * This overload clears the callback fragment and keeps disableBackCallback from whatever
     * earlier call set it.
     */
    public static WDialogConfirm newInstance(String dialogTag, String title, String message, String positiveButton, String negativeButton, boolean showEditText) {
        WDialogConfirm f = new WDialogConfirm();
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveButton);
        args.putString("dialog-negative", negativeButton);

        f.setArguments(args);
        WDialogConfirm.showEditText = showEditText;
        callbackFragment = null;
        WDialogConfirm.dialogTag = dialogTag;
        keepSettings(f);
        return f;
    }

    /**
     * Reports to callback, which onAttach casts to IConfirmDialogListener; the text field is off.
     */
    public static WDialogConfirm newInstance(String dialogTag, String title, String message, String positiveButton, String negativeButton, Fragment callback) {
        WDialogConfirm f = new WDialogConfirm();
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveButton);
        args.putString("dialog-negative", negativeButton);

        f.setArguments(args);
        callbackFragment = callback;
        showEditText = false;
        WDialogConfirm.dialogTag = dialogTag;
        keepSettings(f);
        return f;
    }

    /**
     * Same as the callback overload, but also sets whether cancelling skips the listener call.
     */
    public static WDialogConfirm newInstance(String dialogTag, String title, String message, String positiveButton, String negativeButton, Fragment callback, boolean disableBackCallback) {
        WDialogConfirm f = new WDialogConfirm();
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveButton);
        args.putString("dialog-negative", negativeButton);

        f.setArguments(args);
        WDialogConfirm.disableBackCallback = disableBackCallback;
        callbackFragment = callback;
        showEditText = false;
        WDialogConfirm.dialogTag = dialogTag;
        keepSettings(f);
        return f;
    }

    /**
     * The only overload that sets every static before they are copied.
     */
    public static WDialogConfirm newInstance(String dialogTag, String title, String message, String positiveButton, String negativeButton, Fragment callback, boolean disableBackCallback, boolean showEditText) {
        WDialogConfirm f = new WDialogConfirm();
        Bundle args = new Bundle();
        args.putString("dialog-title", title);
        args.putString("dialog-message", message);
        args.putString("dialog-positive", positiveButton);
        args.putString("dialog-negative", negativeButton);

        f.setArguments(args);
        WDialogConfirm.showEditText = showEditText;
        WDialogConfirm.disableBackCallback = disableBackCallback;
        callbackFragment = callback;
        WDialogConfirm.dialogTag = dialogTag;
        keepSettings(f);
        return f;
    }

    /**
     * Copies the static settings into the arguments: tag, text field flag, back flag, and whether
     * a callback exists. Of the callback, only that boolean survives recreation, which is why
     * onAttach falls back to the parent fragment when ownCallbackFragment is null.
     */
    private static void keepSettings(WDialogConfirm f) {
        Bundle args = f.getArguments();
        args.putString("dialog-tag", dialogTag);
        args.putBoolean("dialog-edittext", showEditText);
        args.putBoolean("dialog-disable-back", disableBackCallback);
        args.putBoolean("dialog-has-callback", callbackFragment != null);
        f.ownCallbackFragment = callbackFragment;
        // The instance holds its own reference now, so the static one no longer keeps it alive.
        callbackFragment = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(WDialogConfirm.class.getSimpleName(), WDialogConfirm.class.getSimpleName());
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called before onCreateView. With the text field shown, onCreateView centres the
     * message after applying this value, so the value has no lasting effect there.
     */
    public void setMessageAlignment(int alignment) {
        messageGravity = alignment;
    }

    /**
     * The theme gives no frame; the layout supplies its own box and faded background, and
     * onCreateView makes the window background transparent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.wdialog_confirm, container);

        titleView = (WTextView) rootView.findViewById(R.id.wdialogconfirm_title);
        titleView.setText(getArguments().getString("dialog-title"));

        messageView = (WTextView) rootView.findViewById(R.id.wdialogconfirm_message);
        messageView.setText(getArguments().getString("dialog-message"));

        if (messageGravity != -1) messageView.setGravity(messageGravity);

        // Edit-text mode: the field is shown, the message is forced to centre, and Enter in the
        // field confirms through onKey.
        if (getArguments().getBoolean("dialog-edittext")) {
            editTextView = (WEditText) rootView.findViewById(R.id.wdialogconfirm_edittext);
            editTextView.setVisibility(View.VISIBLE);
            messageView.setGravity(Gravity.CENTER);
            editTextView.setOnKeyListener(this);
        } else {
            editTextView = (WEditText) rootView.findViewById(R.id.wdialogconfirm_edittext);
            editTextView.setVisibility(View.GONE);
        }

        positiveView = (WTextView) rootView.findViewById(R.id.wdialogconfirm_positive);
        positiveView.setText(getArguments().getString("dialog-positive"));
        // The positive button reports true; the negative button and the close icon report false.
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(dialogTag, true);
            }
        });

        negativeView = (WTextView) rootView.findViewById(R.id.wdialogconfirm_negative);
        negativeView.setText(getArguments().getString("dialog-negative"));
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(dialogTag, false);
            }
        });

        // The close icon is optional in the layout; when present it behaves like the negative
        // button.
        View btnClose = rootView.findViewById(R.id.wdialogconfirm_btn_close);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithResult(dialogTag, false);
                }
            });
        }

        return rootView;
    }

    /**
     * Plays the entry animations for background and box unless the faded layout carries a tag; a
     * view that is already GONE is not animated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View fadedLayout = getView().findViewById(R.id.wdialogconfirm_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogconfirm_box_layout);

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
     * Reports this dialog's own tag from its arguments rather than the parameter, with any "|"
     * suffix added below.
     */
    private void dismissWithResult(final String dialogTag, final boolean result) {
        final View fadedLayout = getView().findViewById(R.id.wdialogconfirm_faded_layout);
        final View boxLayout = getView().findViewById(R.id.wdialogconfirm_box_layout);
        String tag = getArguments().getString("dialog-tag");
        if (getArguments().getBoolean("dialog-edittext")) {
            // With the text field, the reported tag becomes "tag|text"; for example, tag "rename"
            // and typed "abc" give "rename|abc".
            tag = tag + "|" + editTextView.getText();
        }
        // Computed before any animation, so the text in the field at the moment of the click is
        // what gets reported.
        final String reportedTag = tag;
        // With animation, the listener is called only when the box exit animation ends, and then
        // the fragment is dismissed; with a tag on the faded layout both happen at once. Either
        // way the listener runs before dismiss().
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
                    listener.onConfirmDialogClosed(reportedTag, result);
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            listener.onConfirmDialogClosed(reportedTag, result);
            dismiss();
        }
    }

    /**
     * Runs when the dialog is cancelled, such as with back. It reports false with the same tag
     * format as dismissWithResult, unless the disable-back flag was stored, in which case the
     * dialog closes without a call and plays no exit animation.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        String tag = getArguments().getString("dialog-tag");
        if (getArguments().getBoolean("dialog-edittext")) {
            tag = tag + "|" + editTextView.getText();
        }
        if (!getArguments().getBoolean("dialog-disable-back")) {
            listener.onConfirmDialogClosed(tag, false);
        }
    }

    /**
     * A listener set before attach is kept by onAttach; setting it later replaces the one onAttach
     * chose.
     */
    public void setListener(IConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Only the key down of Enter closes the dialog.
     * Returning false lets the field still receive the key.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissWithResult(dialogTag, true);
        }
        return false;
    }

    /**
     * result is true for the positive button and Enter, and false for the negative button, the
     * close icon and cancel; in edit-text mode the tag carries the "|text" suffix.
     */
    public interface IConfirmDialogListener {
        void onConfirmDialogClosed(String dialogTag, boolean result);
    }
}

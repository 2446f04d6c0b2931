/*
 * Shows a frameless alert with a title, a message and one confirm button, set up through
 * newInstance, whose texts and flags travel in the argument bundle. On attach it resolves the
 * callback from the host fragment when one was given, else from the activity, and picks the
 * wild-card interface only when a wild-card object is set. onCreateView fills whichever views the
 * layout has, onActivityCreated plays the entry animations, and closeDialog plays the exit
 * animations, notifies the callback and dismisses. setLayoutId and setTextGravity take effect only
 * if called before the view is created.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.widgets.WTextView;

public class WDialogAlert extends DialogFragment {

	/**
	 * Plain callback; the tag tells the receiver which alert closed.
	 */
	public static interface IAlertDialogListener {
		public void onAlertDialogClosed(String tag, boolean buttonPressed);
	}
	
	/**
	 * Used instead of IAlertDialogListener when newInstance got a non-null wild card, which is
	 * handed back unchanged so the caller can match the result to its own data.
	 */
	public static interface IAlertDialogWithWildCardListener {
		public void onAlertDialogWithWildCardClosed(String tag, boolean buttonPressed, Object wildCard);
	}
	
	private IAlertDialogListener listener;
	private IAlertDialogWithWildCardListener wildCardListener;
	private WTextView titleView;
	private WTextView messageView;
	private WTextView okButton;
	
	/**
	 * These fields hold the values given to newInstance for this instance. The tag and
	 * listenerRequired values, and whether a host fragment was given, are also kept in the
	 * arguments and read back on attach.
	 */
	private boolean listenerRequired;
	private String tag;
	private Fragment fragmentContext;
	private Object wildCard;
	
    @Override
    public void onAttach( Activity activity )
    {       
        super.onAttach( activity );
        
        // Arguments are null only for an instance built without newInstance; the fields then keep
        // their defaults and no callback is required.
        Bundle args = getArguments();
        if(args != null)
        {
        	listenerRequired = args.getBoolean("dialog-listener-required");
        	tag = args.getString("dialog-tag");
        	// A dialog recreated by its fragment manager has lost its host fragment, which is the
        	// parent of the child fragment manager that shows it.
        	if(fragmentContext == null && args.getBoolean("dialog-has-fragment"))
        		fragmentContext = getParentFragment();
        }
        
        try
        {
        	// The lookup is skipped when no callback is required or setListener already supplied
        	// one. For example, a non-null wild card with a host fragment casts that fragment to
        	// IAlertDialogWithWildCardListener.
        	if(listenerRequired && listener == null)
            {
        		if(fragmentContext == null)
        		{
        			if(wildCard == null)
        				listener = (IAlertDialogListener) activity;
        			else
        				wildCardListener = (IAlertDialogWithWildCardListener) activity;
        		}
        		else
        		{
        			if(wildCard == null)
        				listener = (IAlertDialogListener) fragmentContext;
        			else
        				wildCardListener = (IAlertDialogWithWildCardListener) fragmentContext;
        		}
            }
        }
        catch ( ClassCastException e )
        {
                // A host lacking the needed interface makes attach fail here.
                throw new ClassCastException( activity.toString() + " must implement IAlertDialogListener" );
        }
    }
	
	/**
	 * Without a button label, the layout's own confirm text stays; with no host fragment, a
	 * required callback comes from the activity.
	 */
	public static WDialogAlert newInstance( String tag, String title, String msg, boolean listenerRequired) {
		WDialogAlert f = new WDialogAlert();

		Bundle args = new Bundle();
		args.putString("dialog-title", title);
		args.putString("dialog-message", msg);
		args.putBoolean("dialog-listener-required", listenerRequired);
		f.fragmentContext = null;
		f.wildCard = null;
		args.putString("dialog-tag", tag);
		f.setArguments(args);

		return f;
	}
	
	public static WDialogAlert newInstance( String tag, String title, String msg, String okBtnText, boolean listenerRequired) {
		WDialogAlert f = new WDialogAlert();

		Bundle args = new Bundle();
		args.putString("dialog-title", title);
		args.putString("dialog-message", msg);
		args.putString("dialog-btn", okBtnText);
		args.putBoolean("dialog-listener-required", listenerRequired);
		f.fragmentContext = null;
		f.wildCard = null;
		args.putString("dialog-tag", tag);
		f.setArguments(args);

		return f;
	}
	
	/**
	 * Only whether a host fragment exists goes into the bundle; onAttach uses that flag to recover
	 * it as the parent fragment after recreation.
	 */
	public static WDialogAlert newInstance( String tag, String title, String msg, String okBtnText, boolean listenerRequired, Object wildCard, Fragment fragmentContext) {
		WDialogAlert f = new WDialogAlert();

		Bundle args = new Bundle();
		args.putString("dialog-title", title);
		args.putString("dialog-message", msg);
		args.putString("dialog-btn", okBtnText);
		args.putBoolean("dialog-listener-required", listenerRequired);
		args.putString("dialog-tag", tag);
		args.putBoolean("dialog-has-fragment", fragmentContext != null);
		f.fragmentContext = fragmentContext;
		f.wildCard = wildCard;
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame and a transparent window background leave the inflated layout to draw the whole
		// dialog, including its faded backdrop.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Each lookup below is null-checked, so a custom layout may omit the title, message,
		// confirm or close view.
		View v = inflater.inflate(layoutId, container);
		titleView = (WTextView) v.findViewById(R.id.wdialogalert_title);
		if(titleView != null)
		{
			titleView.setText(getArguments().getString("dialog-title"));
		}
		
		messageView = (WTextView) v.findViewById(R.id.wdialogalert_messge);
		if(messageView != null)
		{
			messageView.setText(getArguments().getString("dialog-message"));
			// -1 means unset; gravity is applied only after setTextGravity.
			if(textGravity != -1)
				messageView.setGravity(textGravity);
		}
		
		okButton = (WTextView) v.findViewById(R.id.wdialogalert_ok);
		if(okButton != null)
		{
			// Only the forms taking okBtnText store this key.
			if(getArguments().containsKey("dialog-btn"))
				okButton.setText(getArguments().getString("dialog-btn"));
			
			okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeDialog();
				}
			});
		}
		
		// Both buttons go through closeDialog, so either counts as a button press.
		View closeButton = v.findViewById(R.id.wdialogalert_btn_close);
		if(closeButton != null)
		{
			closeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeDialog();				
				}
			});
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// These two views are not null-checked, so any custom layout must contain both ids.
		View fadedLayout = getView().findViewById(R.id.wdialogalert_faded_layout);
		View boxLayout = getView().findViewById(R.id.wdialogalert_box_layout);
		
		// A tag on the faded layout disables the in/out animations
		if(fadedLayout.getTag() == null)
		{
			// A view set to GONE skips its entry animation.
			if(fadedLayout.getVisibility() != View.GONE)
			{
				Animation inAnimationBg = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in);
				fadedLayout.startAnimation(inAnimationBg);
			}
			if(boxLayout.getVisibility() != View.GONE)
			{
				Animation inAnimationBox = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in);
				boxLayout.startAnimation(inAnimationBox);
			}
		}
	}
	
	private void closeDialog()
	{
		final View fadedLayout = getView().findViewById(R.id.wdialogalert_faded_layout);
		View boxLayout = getView().findViewById(R.id.wdialogalert_box_layout);
		
		// When animating, the callback and dismiss wait for the box animation to end, not the
		// backdrop's; with the tag set both happen at once.
		if(fadedLayout.getTag() == null)
		{
			Animation outAnimationBg = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_out);
			Animation outAnimationBox = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_out);
			
			fadedLayout.startAnimation(outAnimationBg);
			boxLayout.startAnimation(outAnimationBox);
			
			outAnimationBox.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					if(listener != null || wildCardListener != null)
						notifyListener(true);
					
					dismiss();
				}
			});
		}
		else
		{
			if(listener != null || wildCardListener != null)
				notifyListener(true);
			
			dismiss();
		}
	}
	
	private int textGravity = -1;
	public void setTextGravity(int gravity)
	{
		this.textGravity = gravity;
	}
	
	/**
	 * The wild-card callback takes precedence when set.
	 */
	private void notifyListener(boolean button_pressed)
	{
		if(wildCardListener == null)
			listener.onAlertDialogClosed(tag, true);
		else
			wildCardListener.onAlertDialogWithWildCardClosed(tag, button_pressed, wildCard);
	}
	
	/**
	 * Cancelling, for example with Back, notifies only when the plain callback is set.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(listener != null)
			notifyListener(true);
	}
	
	private int layoutId = R.layout.wdialog_alert;

	/**
	 * Setting it before attach makes onAttach skip the interface lookup; the field is not kept
	 * when the fragment is recreated.
	 */
	public void setListener(IAlertDialogListener iAlertDialogListener) {
		this.listener = iAlertDialogListener;
	}
	
	/**
	 * Returns this so it can be chained after newInstance.
	 */
	public WDialogAlert setLayoutId(int layoutId) {
		this.layoutId = layoutId;
		return this;
	}
}

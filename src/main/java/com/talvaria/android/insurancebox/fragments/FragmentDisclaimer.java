/*
 * Shows a bundled HTML disclaimer in a transparent WebView and passes taps on the agree button to
 * the host activity. The host must implement IDisclaimerListener; onAttach checks this with a cast
 * and throws a ClassCastException with a clearer message if it does not. The agree button is
 * enabled on every resume and again when the arguments carry TAG_WAITING_FOR_SETTINGS.
 */
package com.talvaria.android.insurancebox.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvaria.android.insurancebox.R;

public class FragmentDisclaimer extends Fragment
{

	/**
	 * Key of a boolean argument read in onActivityCreated. When true, waitingForSettings is set.
	 */
	public static String TAG_WAITING_FOR_SETTINGS = "tag_waiting_for_settings";

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Activity management
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	public interface IDisclaimerListener
	{
		// called when the user taps the agree button
		public void onDisclaimerAgreeRequested();
	}

	private IDisclaimerListener	listener;
	/**
	 * Set from the arguments in onActivityCreated and otherwise false.
	 */
	boolean				waitingForSettings	= false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_disclaimer, container, false);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so the button ends up enabled whatever its layout state.
		enableAgreeButton();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// keep the host activity as listener so we can send events to it
			listener = (IDisclaimerListener) activity;
		}
		catch (ClassCastException e)
		{
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement IDisclaimerListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// store a marker entry for this fragment in the saved state
		outState.putString(getClass().getSimpleName(), getClass().getSimpleName());
		super.onSaveInstanceState(outState);

	}

	/**
	 * NewApi is suppressed because setLayerType is only called behind the HONEYCOMB check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && args.getBoolean(TAG_WAITING_FOR_SETTINGS, false))
		{
			waitingForSettings = true;
			getView().findViewById(R.id.fragment_disclaimer_agree).setEnabled(true);

			enableAgreeButton();
		}

		WebView webView = (WebView) getView().findViewById(R.id.fragment_disclaimer_webview);
		// The page is loaded from the app's assets folder.
		webView.loadUrl("file:///android_asset/html/DisclaimerView.htm");
		webView.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// On API 11 and later the WebView is drawn with a software layer. Older versions skip
			// this call.
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		// notify the listener when the agree button is clicked
		getView().findViewById(R.id.fragment_disclaimer_agree).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// listener was set in onAttach, which runs before this click handler can be
				// reached.
				listener.onDisclaimerAgreeRequested();
			}
		});
	}

	private void enableAgreeButton()
	{
		getView().findViewById(R.id.fragment_disclaimer_agree).setEnabled(true);

	}
}

/*
 * Gathers small static UI helpers: email checks, view backgrounds, progress visibility,
 * score-colored circles, date strings, bold text, image preparation, and scaling a value down by
 * 20.
 */
package com.talvaria.android.insurancebox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;

import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.ImageUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils  {
	/**
	 * A single instance is built once when the class loads, so it keeps the locale that was
	 * current at that time. FactoryMapMarker formats event times with it.
	 */
	public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm", Locale.getDefault());

	public static boolean isEmailValid(CharSequence target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@SuppressLint("NewApi")
	public static void setImageBackground(View view, Drawable drawable) {
		// Uses setBackground from API 16 upward and the older setBackgroundDrawable below that;
		// the lint suppression relies on this runtime check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) view.setBackground(drawable);
		else view.setBackgroundDrawable(drawable);
	}

	public static void showProgressCircle(View view, boolean show, String message, int timeOut) {
		// Does nothing when the view is null or has no progress_circle child; only the child's
		// visibility changes.
		if ( view != null && view.findViewById( R.id.progress_circle) != null  ) {
			if (show) view.findViewById(R.id.progress_circle).setVisibility(View.VISIBLE);
			else view.findViewById(R.id.progress_circle).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses bands of 20: below 20 is red, below 40 orange, below 60 yellow, below 80 lime, and
	 * anything else green. So 45 picks yellow, and negative values pick red.
	 */
	public static Drawable getBackgroundCircle(Context context, int value) {
		if (value < 20) return context.getResources().getDrawable( R.drawable.shape_circle_red);
		else if (value < 40) return  context.getResources().getDrawable( R.drawable.shape_circle_orange);
		else if (value < 60) return  context.getResources().getDrawable(R.drawable.shape_circle_yellow);
		else if (value < 80) return  context.getResources().getDrawable(R.drawable.shape_circle_lime);
		else return  context.getResources().getDrawable( R.drawable.shape_circle_green);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getWsFormattedDate(Long epoch) {
		SimpleDateFormat simpleDf = new SimpleDateFormat("yyyy-MM-dd");
		// The Long is formatted as epoch milliseconds in the device time zone.
		return simpleDf.format(epoch);
	}

	public static String convertEpochToFormattedDate(Long epoch) {
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy, HH:mm");
		// The zone is fixed, so the same epoch gives the same string on any device. A null epoch
		// fails when it is unboxed.
		df.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
		return df.format(new Date(epoch));
	}

	public static void makeTextBold(WTextView textView) {
		SpannableStringBuilder str = new SpannableStringBuilder(textView.getText());
		// The bold span covers the whole current text.
		str.setSpan(new StyleSpan(Typeface.BOLD), 0, textView.getText().toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(str);
	}

	public static Bitmap getBitmapReadyToArchive(Context context, Uri imageUri, int targetHeightPx) throws IOException {
		Bitmap originalBitmap, bitmapArchive, finalBitmap = null;
		int imageOrientation;

		try {
			originalBitmap = ImageUtils.getOptimizedBitmapFromUri(context, imageUri, targetHeightPx);
			imageOrientation = ImageUtils.getImageOrientationFromUri(context, imageUri);
			bitmapArchive = ImageUtils.getRotatedBitmapWithOrientation(originalBitmap, imageOrientation);
			finalBitmap = bitmapArchive;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return finalBitmap;
	}

	public static float createYTDNumber(int unformattedValue) {
		int accuracyLevel = 0;
		float ytd;

		// With accuracyLevel 0 the factor is 1, so this is the value divided by 20 and rounded
		// half up: 250 gives 12.5, which becomes 13.0.
		ytd = (float) Math.round(unformattedValue / 20f * (int) Math.pow(10, accuracyLevel)) / (int) Math.pow(10, accuracyLevel);
		return ytd;
	}


}

/*
 * Applies an asset font chosen in layout XML to an EditText, reading the WTextView styleable
 * attributes in applyAttributes.
 */
package com.talvaria.android.wunelliui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talvaria.android.wunelliui.R;

/**
 * EditText taking the custom font attributes of WTextView.
 */
public class WEditText extends EditText
{
	/**
	 * Built from code with no attributes, so the default font is kept.
	 */
	public WEditText(Context context)
	{
		super(context);
	}

	public WEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public WEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context c, AttributeSet attrs)
	{
		if (isInEditMode())
		{
			return;
		}

		TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.WTextView);
		String fontName = ta.getString(R.styleable.WTextView_WTVFontName);
		boolean isBold = ta.getBoolean(R.styleable.WTextView_WTVBold, false);
		// Recycled as soon as both values are read, because a TypedArray must be released after
		// use.
		ta.recycle();

		if (fontName != null && !fontName.isEmpty())
		{
			// FontCache returns null when the asset cannot be loaded; setTypeface then uses the
			// default typeface, in bold when requested.
			Typeface tf = FontCache.get("fonts/" + fontName, c);

			if (isBold)
			{
				setTypeface(tf, Typeface.BOLD);
			}
			else
			{
				setTypeface(tf);
			}
		}
	}
}

/*
 * Styles a TextView from its XML attributes: applyAttributes reads a font name, a bold flag and
 * two gradient colors, then sets the typeface and a vertical text gradient. The one-argument
 * constructor reads no attributes and leaves the view unstyled.
 */
package com.talvaria.android.wunelliui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvaria.android.wunelliui.R;

public class WTextView extends TextView
{
	public WTextView(Context context)
	{
		super(context);
	}

	public WTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(context, attrs);
	}
	
	public WTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}
	
	private void applyAttributes(Context c, AttributeSet attrs)
	{
		TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.WTextView);
		
		String fontName = "";
		int index = 0;
		int gStart = 0, gEnd = 0;
		boolean isBold = false;
		
		for (int i = 0, n = ta.getIndexCount(); i < n; i++)
		{
			index = ta.getIndex(i);
			
			// In the layout editor no attribute is read, so the defaults leave both the font and
			// the gradient untouched.
			if (!isInEditMode())
			{
				if (index == R.styleable.WTextView_WTVFontName)
				{
					fontName = ta.getString(index);
				}
				else if (index ==  R.styleable.WTextView_WTVGradientStart)
				{
					gStart = ta.getInteger(index, 0);
				}
				else if (index == R.styleable.WTextView_WTVGradientEnd)
				{
					gEnd = ta.getInteger(index, 0);
				}
				else if (index == R.styleable.WTextView_WTVBold)
				{
					isBold = ta.getBoolean(index, false);
				}
			}
		}
		
		//Check the name
		if (fontName != null)
		{
			// ta.getString can return null, which the enclosing check filters out; an empty name,
			// the default, skips the font entirely.
			if (!fontName.isEmpty())
			{
				//Use Font Cache
				Typeface tf = FontCache.get("fonts/" + fontName, c);
				
				// The font is looked up under "fonts/" plus the given name, and bold is applied as
				// a style on that typeface.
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
		
		//Check the gradient
		if (gStart != 0 || gEnd != 0)
		{
			// The gradient runs top to bottom over one text-size height and is clamped beyond it;
			// for example, a start of 0xFFFF0000 with an end of 0 fades red to transparent, while
			// both colors at zero set no shader at all.
			LinearGradient lg = new LinearGradient(0, 0, 0, this.getPaint().getTextSize(), new int[]{gStart, gEnd}, new float[]{0, 1}, Shader.TileMode.CLAMP);
			this.getPaint().setShader(lg);
		}
		
		// This runs last because ta must not be read after it is recycled.
		ta.recycle();
	}
}

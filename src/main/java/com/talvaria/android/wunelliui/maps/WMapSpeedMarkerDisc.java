/*
 * Draws a square speed-limit disc: a red filled circle, a smaller white circle on top that leaves
 * a red ring, and the limit as black text in the middle. Every constructor builds the three paints
 * once in setupReusables. onMeasure fixes the side length kept in size, and onDraw reads size and
 * limit. setLimit stores a new number and requests a redraw.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed limit sign used inside the speeding marker: red ring, white centre, black limit number.
 */
public class WMapSpeedMarkerDisc extends View {

    /**
     * Side length in pixels, set in onMeasure; onDraw takes the centre and radius from it, so it
     * stays 1 until the first measure.
     */
    private int size = 1;
    private int limit;
    private Paint ringPaint, backgroundPaint, textPaint;

    /**
     * Ring thickness in pixels: the white circle's radius is size/2 minus this, leaving that much
     * red visible around it.
     */
    private float strokeWidth = 3F;
    /**
     * Multiplied by screen density in setupReusables, so 12 at density 2 gives 24 px text.
     */
    private float textSize = 12F;

    public WMapSpeedMarkerDisc(Context context) {
        super(context);
        setupReusables(context);
    }

    public WMapSpeedMarkerDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupReusables(context);
    }

    public WMapSpeedMarkerDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupReusables(context);
    }

    public void setLimit(int limit) {
        this.limit = limit;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width is reused as the height, so the disc is always square whatever height
        // the parent offered.
        size = this.getMeasuredWidth();
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(size / 2, size / 2, size / 2, ringPaint);
        canvas.drawCircle(size / 2, size / 2, (size / 2) - strokeWidth, backgroundPaint);

        // Align.CENTER centres the text horizontally; the baseline sits half the text size below
        // the centre to roughly centre the digits vertically, e.g. size 60 and text size 24 give a
        // baseline at 42.
        int textY = (int)((size / 2) + (textPaint.getTextSize()/2f));
        canvas.drawText(String.valueOf(limit), size / 2, textY, textPaint);
    }

    private void setupReusables(Context c) {
        float density = c.getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.RED);
        ringPaint.setDither(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);

        // The layout editor preview skips the asset font and keeps the default typeface.
        if(!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Transport-Heavy.ttf");
            if (null != typeface) {
                textPaint.setTypeface(typeface);
            }
        }
    }
}

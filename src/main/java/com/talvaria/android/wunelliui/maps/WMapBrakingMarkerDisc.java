/*
 * Draws a square warning disc: a red circle, a white circle inset by a few pixels to leave a red
 * ring, and a black exclamation mark in the middle. Its size comes from the measured width, and
 * the paints are made once in setupReusables. Text size scales with screen density, and outside
 * the layout editor the text uses a font from the app's assets.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class WMapBrakingMarkerDisc extends View {

    /**
     * Side length in pixels; 1 until onMeasure runs.
     */
    private int size = 1;
    private Paint ringPaint, backgroundPaint, textPaint;
    private RectF bounds;

    private float density;
    /**
     * Ring width in raw pixels as onDraw uses it: with size 48 the red circle has radius 24 and
     * the white one 21, leaving a 3 px ring.
     */
    private float strokeWidth = 3F;
    private float textSize = 12F;

    public WMapBrakingMarkerDisc(Context context) {
        super(context);
        setupReusables(context);
    }

    public WMapBrakingMarkerDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupReusables(context);
    }

    public WMapBrakingMarkerDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupReusables(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height from the measure spec is dropped; the view is made as tall as it is wide.
        size = this.getMeasuredWidth();
        bounds.set(strokeWidth, strokeWidth, size - strokeWidth, size - strokeWidth);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(size / 2, size / 2, size / 2, ringPaint);
        canvas.drawCircle(size / 2, size / 2, (size / 2) - strokeWidth, backgroundPaint);

        // Baseline sits half the text size below the centre, e.g. size 48 at density 2 (text size
        // 24) gives textY 24 + 12 = 36.
        int textY = (int)((size / 2) + (textPaint.getTextSize()/2f));
        canvas.drawText("!", (size / 2) - 4f, textY, textPaint);
    }

    private void setupReusables(Context c) {
        density = c.getResources().getDisplayMetrics().density;

        bounds = new RectF();

        //Paint for drawing the background
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        //Paint for drawing the ring
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.RED);
        ringPaint.setDither(true);
        ringPaint.setStrokeWidth(strokeWidth * density);

        //Paint for drawing the text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);

        // isInEditMode is true in the layout editor, where the asset font is skipped and the
        // default typeface stays.
        if(!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Transport-Heavy.ttf");
            if (null != typeface) {
                textPaint.setTypeface(typeface);
            }
        }
    }
}

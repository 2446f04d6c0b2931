/*
 * Draws the route marker's square disc: a green filled circle for START, or the end drawable
 * stretched over the square for DESTINATION. setType picks the mode and loads the bitmap, and
 * onDraw reads both.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talvaria.android.wunelliui.R;

public class WMapRouteMarkerDisc extends View {

    /**
     * Type codes accepted by setType.
     */
    public static final int START = 1;
    public static final int DESTINATION = 2;

    private int size = 1;
    private int type = START;

    private Bitmap endBitmap;
    private Paint fillPaint;
    private RectF bounds;

    public WMapRouteMarkerDisc(Context context) {
        super(context);
        setupReusables(context);
    }

    public WMapRouteMarkerDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupReusables(context);
    }

    public WMapRouteMarkerDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupReusables(context);
    }

    public void setType(int type) {
        // Any other value falls back to START, e.g. setType(0) draws the green circle.
        if(type == START || type == DESTINATION) {
            this.type = type;
        } else {
            this.type = START;
        }
        // The bitmap is decoded on each DESTINATION call and dropped otherwise, so whenever type
        // is DESTINATION the bitmap is loaded.
        if(this.type == DESTINATION) {
            endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_fill_end);
        } else {
            endBitmap = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Create a square so height and width are the same
        size = this.getMeasuredWidth();
        // Covers the whole square, so the end bitmap is scaled to fill the view.
        bounds.set(0, 0, size, size);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (type) {
            case START:
                // Integer halves: a size of 41 gives a centre and radius of 20.
                canvas.drawCircle(size / 2, size / 2, size / 2, fillPaint);
                break;
            case DESTINATION:
                canvas.drawBitmap(endBitmap, null, bounds, null);
                break;
        }
    }

    private void setupReusables(Context c) {
        bounds = new RectF();

        //Paint for drawing the filled disc
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.FILL);
    }
}

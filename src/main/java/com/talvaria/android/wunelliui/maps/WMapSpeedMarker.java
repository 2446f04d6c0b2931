/*
 * Builds the speed marker view by inflating its layout and keeping its WMapSpeedMarkerDisc child
 * to receive the limit. On API 18 and later it sizes itself to the speed backing drawable's pixel
 * size.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvaria.android.wunelliui.R;

public class WMapSpeedMarker extends RelativeLayout {

    private static final int speedBackingIcon = R.drawable.ic_marker_speed_backing;

    private WMapSpeedMarkerDisc disc;

    public WMapSpeedMarker(Context context) {
        super(context);
        setUpReusables(context);
    }

    public WMapSpeedMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpReusables(context);
    }

    public WMapSpeedMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpReusables(context);
    }

    private void setUpReusables(Context context) {
        inflate(context, R.layout.wmarker_speed, this);
        disc = (WMapSpeedMarkerDisc)findViewById(R.id.widget_mapicon_disc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decoded at stored pixel size rather than scaled to screen density; only its
            // dimensions are read.
            opts.inScaled = false;
            Bitmap image = BitmapFactory.decodeResource(getResources(), speedBackingIcon, opts);
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Passes the limit straight to the disc with no null check, so the inflated layout must
     * contain widget_mapicon_disc or this throws NullPointerException.
     */
    public void setLimit(int limit) {
        disc.setLimit(limit);
    }
}

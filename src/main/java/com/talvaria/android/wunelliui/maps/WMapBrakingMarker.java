/*
 * Builds the braking marker view by inflating its layout into this RelativeLayout and, on API 18
 * and later, sizing itself to the pixel size of the speed backing drawable.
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

public class WMapBrakingMarker extends RelativeLayout {

    private static final int speedBackingIcon = R.drawable.ic_marker_speed_backing;

    public WMapBrakingMarker(Context context) {
        super(context);
        setUpReusables(context);
    }

    public WMapBrakingMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpReusables(context);
    }

    public WMapBrakingMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpReusables(context);
    }

    private void setUpReusables(Context context) {
        inflate(context, R.layout.wmarker_brake, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Turning off density scaling decodes the bitmap at its stored pixel size; the bitmap
            // is only read for its width and height.
            opts.inScaled = false;
            Bitmap image = BitmapFactory.decodeResource(getResources(), speedBackingIcon, opts);
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // Below API 18 no layout params are set here, so the size comes from the layout or the
            // parent.
            setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}

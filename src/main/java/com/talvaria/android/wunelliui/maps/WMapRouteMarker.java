/*
 * Builds the start or destination marker view: it inflates the route marker layout, keeps its
 * WMapRouteMarkerDisc child and passes the marker type to it, and on API 18 and later sizes itself
 * to the speed backing drawable's pixel size.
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

public class WMapRouteMarker extends RelativeLayout {

    private static final int speedBackingIcon = R.drawable.ic_marker_speed_backing;

    private WMapRouteMarkerDisc disc;

    public WMapRouteMarker(Context context) {
        super(context);
        setUpReusables(context);
    }

    public WMapRouteMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpReusables(context);
    }

    public WMapRouteMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpReusables(context);
    }

    public void setType(int type) {
        // disc is null if the layout has no widget_mapicon_disc view, and the call is then
        // skipped.
        if(disc != null) {
            disc.setType(type);
        }
    }

    private void setUpReusables(Context context) {
        inflate(context, R.layout.wmarker_route, this);
        disc = (WMapRouteMarkerDisc)findViewById(R.id.widget_mapicon_disc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at stored pixel size, not scaled for density; only the width and height are
            // used.
            opts.inScaled = false;
            Bitmap image = BitmapFactory.decodeResource(getResources(), speedBackingIcon, opts);
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            this.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
        }
    }
}

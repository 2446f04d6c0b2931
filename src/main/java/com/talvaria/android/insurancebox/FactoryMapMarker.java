/*
 * Builds Google Maps MarkerOptions for a journey's start, destination, speeding and braking
 * points. Each builder lays out a custom marker view, renders it to a bitmap with ImageUtils, and
 * uses that bitmap as the icon at the point's position. Event markers also carry a localized title
 * and a snippet that includes the event time. Callers choose the kind by passing one of the int
 * constants to generateMarker.
 */
package com.talvaria.android.insurancebox;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvaria.android.wunelliui.maps.WEventPoint;
import com.talvaria.android.wunelliui.maps.WMapBrakingMarker;
import com.talvaria.android.wunelliui.maps.WMapRouteMarker;
import com.talvaria.android.wunelliui.maps.WMapRouteMarkerDisc;
import com.talvaria.android.wunelliui.maps.WMapSpeedMarker;
import com.talvaria.android.wunelliui.maps.WRoutePoint;
import com.talvaria.android.wunelliutilities.ImageUtils;

import java.util.Date;

public class FactoryMapMarker {

	/**
	 * Marker kinds accepted by generateMarker; any other value yields null.
	 */
	public static final int START = 1;
	public static final int DESTINATION = 2;
	public static final int SPEED = 3;
	public static final int BRAKING = 4;

	/**
	 * Returns null for an unknown type. For SPEED or BRAKING it also returns null when routePoint
	 * is not a WEventPoint, including null, since instanceof is false for null.
	 */
	public static MarkerOptions generateMarker(Context context, int type, WRoutePoint routePoint) {
		MarkerOptions markerOptions = null;
		switch (type) {
			case START:
				markerOptions = createRouteMarker(context, routePoint, true);
				break;
			case DESTINATION:
				markerOptions = createRouteMarker(context, routePoint, false);
				break;
			case SPEED:
				if (routePoint instanceof  WEventPoint) markerOptions = createSpeedMarker(context, (WEventPoint) routePoint);
				break;
			case BRAKING:
				if (routePoint instanceof  WEventPoint) markerOptions = createBrakingMarker(context, (WEventPoint) routePoint);
				break;
		}
		return markerOptions;
	}

	/**
	 * Returns null when routePoint is null or when rendering the view throws, because that
	 * exception is swallowed. Unlike the event builders, failures here never reach the caller.
	 */
	private static MarkerOptions createRouteMarker(Context context, WRoutePoint routePoint, boolean isStart) {
		MarkerOptions markerOptions = null;
		if (routePoint != null) {
			WMapRouteMarker marker = new WMapRouteMarker(context);
			// marker type 1 is the start of the route, 2 the destination
			if (isStart) marker.setType(WMapRouteMarkerDisc.START);
			else marker.setType(WMapRouteMarkerDisc.DESTINATION);
			try {
				Bitmap bitmap = ImageUtils.createBitmapFromView(marker);
				BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
				markerOptions = new MarkerOptions()
						.position(routePoint.getLatLng())
						.icon(icon);
			}
			catch (Exception ex) {
			}
		}

		return markerOptions;
	}

	private static MarkerOptions createSpeedMarker(Context context, WEventPoint speedPoint) {
		// The snippet shows the event time as HH:mm, plus the actual speed and the limit each
		// rounded to whole numbers; for example, 57.6 and 50.0 become 58 and 50.
		String message = String.format(context.getString(R.string.widget_mapicon_speeding_message_kph), Utils.TIME_FORMATTER.format(new Date(speedPoint.getDateTime())), (int) Math.round(speedPoint.getActual()), (int) Math.round(speedPoint.getLimit()));
		WMapSpeedMarker marker = new WMapSpeedMarker(context);
		// Only the rounded limit is drawn on the icon; the actual speed appears only in the
		// snippet.
		marker.setLimit((int) Math.round(speedPoint.getLimit()));
		Bitmap bitmap = ImageUtils.createBitmapFromView(marker);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);

		return new MarkerOptions()
				.position(speedPoint.getLatLng())
				.title(context.getResources().getString(R.string.widget_mapicon_speeding_title))
				.snippet(message)
				.icon(icon);
	}

	private static MarkerOptions createBrakingMarker(Context context, WEventPoint brakingPoint) {
		String message = String.format(context.getString(R.string.widget_mapicon_braking_message), Utils.TIME_FORMATTER.format(new Date(brakingPoint.getDateTime())));
		WMapBrakingMarker marker = new WMapBrakingMarker(context);
		Bitmap bitmap = ImageUtils.createBitmapFromView(marker);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);

		return new MarkerOptions()
				.position(brakingPoint.getLatLng())
				.title(context.getResources().getString(R.string.widget_mapicon_braking_title))
				.snippet(message)
				.icon(icon);
	}
}

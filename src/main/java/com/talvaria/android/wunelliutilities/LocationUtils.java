/*
 * Static helpers over the Android location APIs: GPS provider state, the mock-location setting, a
 * fine-accuracy Criteria and the straight-line distance between two coordinates.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils
{
	public static boolean isGpsEnabled(Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager counts as GPS off instead of throwing.
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * The "allow mock locations" developer option; from Android M on it is always off and mock
	 * locations are granted per app instead.
	 */
	@SuppressWarnings("deprecation")
	public static boolean areMockLocationsEnabled(Context context)
	{
		String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		// An unset value (null) or "0" means off; any other value counts as on.
		return value != null && !value.equals("0");
	}

	public static Criteria getLocationCriteria()
	{
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		return criteria;
	}

	public static double getDistanceInMetresBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2)
	{
		float[] results = new float[1];
		// distanceBetween writes the distance in metres into results[0]; a one-element array is
		// enough because no bearings are requested.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
}

/*
 * Static helpers that read and write the device record exposed by ProviderDevices, each query
 * using only the first row of its cursor. Readers fall back to an empty string, null or false when
 * there is no row. Writers go through getDevicesUpdateLocal and report success when at least one
 * row changed. syncToVulcanIfNeeded starts ServiceUpdateDeviceProfile, which relies on the same
 * "h" flag that deviceUpdatedWithVulcan reads.
 */
package com.talvaria.android.vanguard.devices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.ResultReceiver;

import com.talvaria.android.vanguard.sqlite.ProviderDevices;

public class DeviceUtils
{
	public static String getDeviceID(Context context)
	{
		// Returns an empty string, not null, when no row exists, unlike getDeviceName and
		// getGCMToken.
		String deviceID = "";

		Cursor cursorDevice = context.getContentResolver().query(ProviderDevices.getDevicesGetId(context), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					deviceID = cursorDevice.getString(cursorDevice.getColumnIndex("a"));
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return deviceID;
	}

	public static boolean deviceUpdatedWithVulcan(Context context)
	{
		boolean deviceUpdatedWithVulcan = false;

		Cursor cursorDevice = context.getContentResolver().query(ProviderDevices.getDevicesGetSyncState(context), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					// Only a stored value of exactly 1 counts as synced; any other number gives
					// false.
					deviceUpdatedWithVulcan = cursorDevice.getInt(cursorDevice.getColumnIndex("h")) == 1;
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return deviceUpdatedWithVulcan;
	}

	public static String getDeviceName(Context context)
	{
		String name = null;

		Cursor cursorDevice = context.getContentResolver().query(ProviderDevices.getDevicesGetName(context), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					name = cursorDevice.getString(cursorDevice.getColumnIndex("f"));
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return name;
	}

	public static boolean updateDeviceName(Context context, String deviceName)
	{
		boolean result = false;

		ContentValues cv = new ContentValues();
		cv.put("f", deviceName);

		// No selection is passed, so the provider URI alone decides which rows change.
		int rowsUpdated = context.getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(context), cv, null, null);

		if (rowsUpdated > 0)
		{
			result = true;
		}

		return result;
	}

	public static String getGCMToken(Context context)
	{
		String token = null;

		Cursor cursorDevice = context.getContentResolver().query(ProviderDevices.getDevicesGetGcmToken(context), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					token = cursorDevice.getString(cursorDevice.getColumnIndex("g"));
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return token;
	}

	public static boolean updateGCMToken(Context context, String token)
	{
		boolean result = false;

		// The current "h" value is read and written back unchanged, so a new token does not by
		// itself mark the profile for resending; "i" is reset to 0, which isGcmSynced reports as
		// not synced.
		boolean synced = deviceUpdatedWithVulcan(context);

		ContentValues cv = new ContentValues();
		cv.put("g", token);
		cv.put("i", 0);
		cv.put("h", synced ? 1 : 0);

		int rowsUpdated = context.getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(context), cv, null, null);

		if (rowsUpdated > 0)
		{
			result = true;
		}

		return result;
	}

	public static void syncToVulcanIfNeeded(Context context, ResultReceiver callback)
	{
		// Starts the service unconditionally; the check happens inside ServiceUpdateDeviceProfile,
		// which skips the request when "h" is already 1.
		Intent intent = new Intent(context, ServiceUpdateDeviceProfile.class);
		intent.putExtra(ServiceUpdateDeviceProfile.TAG_SERVICE_RECEIVER, callback);
		context.startService(intent);
	}

	public static boolean hasOSUpdated(Context context)
	{
		boolean updated = false;

		Cursor cursorDevice = context.getContentResolver().query(ProviderDevices.getDevicesGetDetails(context), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					// Compares the stored "d" value, which the update paths fill from
					// Build.VERSION.RELEASE, ignoring case; stored "9" against a running "10"
					// gives true.
					updated = !cursorDevice.getString(cursorDevice.getColumnIndex("d")).equalsIgnoreCase(Build.VERSION.RELEASE);
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return updated;
	}

	public static boolean isGcmSynced(Context context)
	{
		boolean synced = false;

		Cursor cursorDevice = context.getContentResolver().query(ProviderDevices.getDevicesGetDetails(context), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					synced = cursorDevice.getInt(cursorDevice.getColumnIndex("i")) == 1;
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return synced;
	}
}

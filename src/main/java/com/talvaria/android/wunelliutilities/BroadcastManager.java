/*
 * Static helpers wrap registering, unregistering and sending for two channels: in-process
 * broadcasts through LocalBroadcastManager and system-wide broadcasts through the Context.
 */
package com.talvaria.android.wunelliutilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Simplifies register/unregister/receiving/broadcasting of Local and Global broadcasts
 * 
 * Ensure you at least use unregisterLocal or unregisterGlobal within your onPause()
 */
public class BroadcastManager
{
	private static String TAG = BroadcastManager.class.getSimpleName();
	
	//Local Broadcasts
	public static void unregisterLocal(Context c, BroadcastReceiver...r)
	{
		for (BroadcastReceiver a : r)
		{
			// Null receivers are skipped, and an IllegalArgumentException, such as one for a
			// receiver that is not registered, is swallowed so one bad entry doesn't stop the
			// rest.
			if (a != null)
			{
				try
				{
					LocalBroadcastManager.getInstance(c).unregisterReceiver(a);
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		}
	}
	
	public static void registerLocal(Context c, BroadcastReceiver r, String...actions)
	{
		IntentFilter filter = new IntentFilter();
		
		// Each action goes into one filter, so the receiver hears any of them; with no actions it
		// matches nothing.
		for (String a : actions)
		{
			filter.addAction(a);
		}
		
		LocalBroadcastManager.getInstance(c).registerReceiver(r, filter);
	}
	
	public static void sendLocal(Context c, Intent intent)
	{
		// sendBroadcastSync runs the matching receivers on the caller's thread before returning.
		LocalBroadcastManager.getInstance(c).sendBroadcastSync(intent);
	}
	
	//Global Broadcasts
	public static void unregisterGlobal(Context c, BroadcastReceiver...r)
	{
		for (BroadcastReceiver a : r)
		{
			if (a != null)
			{
				try
				{
					c.unregisterReceiver(a);
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		}
	}
	
	public static void registerGlobal(Context c, BroadcastReceiver r, String...actions)
	{
		IntentFilter filter = new IntentFilter();
		
		for (String a : actions)
		{
			filter.addAction(a);
		}
		
		c.registerReceiver(r, filter);
	}
	
	public static void sendGlobal(Context c, Intent intent)
	{
		// Unlike sendLocal, this returns before the receivers run.
		c.sendBroadcast(intent);
	}
}

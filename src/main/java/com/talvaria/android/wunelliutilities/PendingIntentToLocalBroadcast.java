package com.talvaria.android.wunelliutilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Target of PendingIntents (widgets, notification actions): hands the received action and extras
 * on to the in-process receivers registered with LocalBroadcastManager.
 */
public class PendingIntentToLocalBroadcast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent).setComponent(null));
	}
}

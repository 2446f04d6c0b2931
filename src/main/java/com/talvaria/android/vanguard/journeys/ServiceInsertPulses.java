package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;

public class ServiceInsertPulses extends AsyncServiceBase {
	
	/**
	 * Holds only one pending batch, and a later call replaces it. The list is stored by reference,
	 * not copied.
	 */
	private static ArrayList<ContentValues> pendingBulkValues = null;

	public ServiceInsertPulses() {
		super("ServiceInsertPulses");
	}

	public static void bulkInsertPulsesAsynchronous(Context context, ArrayList<ContentValues> vals) {
		// A null or empty list is only logged, and no service is started.
		if ((vals != null) && (vals.size() > 0)) {
			ServiceInsertPulses.pendingBulkValues = vals;
			context.startService(new Intent(context, ServiceInsertPulses.class));
		} else {
			ExternalLogger.w(context, "ServiceInsertPulses", "No bulk insert pulses passed in.");
		}
	}

	@Override
	protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {
		return RecordPulseUtils.bulkInsertPulsesSynchronous(
				this, ServiceInsertPulses.pendingBulkValues);
	}
}

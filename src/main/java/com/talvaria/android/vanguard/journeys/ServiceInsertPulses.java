/*
 * Gathers pulse rows for bulk insertion on a service thread. Callers append rows to a static
 * buffer under the class lock and start the service. Each service run takes the whole buffer and
 * inserts it synchronously, so calls made before a run are merged into one insert.
 */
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
	 * Holds the rows not yet taken by the service, and a later call adds its rows to them. The rows
	 * are copied into a new list.
	 */
	private static ArrayList<ContentValues> pendingBulkValues = null;

	public ServiceInsertPulses() {
		super("ServiceInsertPulses");
	}

	public static void bulkInsertPulsesAsynchronous(Context context, ArrayList<ContentValues> vals) {
		if ((vals != null) && (vals.size() > 0)) {
			synchronized (ServiceInsertPulses.class) {
				if (ServiceInsertPulses.pendingBulkValues == null) {
					ServiceInsertPulses.pendingBulkValues = new ArrayList<ContentValues>(vals);
				} else {
					ServiceInsertPulses.pendingBulkValues.addAll(vals);
				}
			}
			context.startService(new Intent(context, ServiceInsertPulses.class));
		} else {
			ExternalLogger.w(context, "ServiceInsertPulses", "No bulk insert pulses passed in.");
		}
	}

	@Override
	protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {
		final ArrayList<ContentValues> vals;
		synchronized (ServiceInsertPulses.class) {
			vals = ServiceInsertPulses.pendingBulkValues;
			ServiceInsertPulses.pendingBulkValues = null;
		}
		// A null buffer means an earlier run already took every pending row.
		if (vals == null) {
			return true;
		}
		return RecordPulseUtils.bulkInsertPulsesSynchronous(
				this, vals);
	}
}

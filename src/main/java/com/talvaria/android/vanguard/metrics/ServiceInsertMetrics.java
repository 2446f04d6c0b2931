package com.talvaria.android.vanguard.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;

/**
 * Holds one pending batch in static fields. A call made before the service runs replaces the
 * earlier list and journey id.
 */
public class ServiceInsertMetrics extends AsyncServiceBase {
    private static final String logTag = ServiceInsertMetrics.class.getSimpleName();
    private static ArrayList<ContentValues> pendingBulkValues;
    private static long journeyId;

    public static void bulkInsertMetricsAsynchronous(Context context, ArrayList<ContentValues> metrics, long journeyId) {
        // Null or empty input starts nothing.
        if (metrics != null && metrics.size() > 0) {
            pendingBulkValues = metrics;
            ServiceInsertMetrics.journeyId = journeyId;
            context.startService(new Intent(context, ServiceInsertMetrics.class));
        } else {
            ExternalLogger.w(context, logTag, "No bulk insert metrics passed in.");
        }
    }

    public ServiceInsertMetrics(){
        super(logTag);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
        // Reports failure when the inserted count differs from the batch size.
        return MetricsUtils.bulkInsertMetricsSynchronous(this, pendingBulkValues, journeyId);
    }
}

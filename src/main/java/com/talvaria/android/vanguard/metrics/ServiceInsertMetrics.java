/*
 * Moves bulk metric inserts off the caller's thread. Each call to bulkInsertMetricsAsynchronous
 * adds one batch to a static concurrent queue and starts the service. Each doServiceWork run takes
 * one batch and writes it with MetricsUtils.bulkInsertMetricsSynchronous. A run that finds the
 * queue empty returns false.
 */
package com.talvaria.android.vanguard.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Pair;

import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds pending batches in a static queue, one per service start; each batch is inserted with
 * its own journey id.
 */
public class ServiceInsertMetrics extends AsyncServiceBase {
    private static final String logTag = ServiceInsertMetrics.class.getSimpleName();
    /**
     * Static and held only in memory, so batches queued but not yet polled are lost if the process
     * ends.
     */
    private static final ConcurrentLinkedQueue<Pair<ArrayList<ContentValues>, Long>> pendingBatches = new ConcurrentLinkedQueue<>();

    public static void bulkInsertMetricsAsynchronous(Context context, ArrayList<ContentValues> metrics, long journeyId) {
        // The list itself is queued, not a copy. A null or empty list logs a warning and does not
        // start the service.
        if (metrics != null && metrics.size() > 0) {
            pendingBatches.add(new Pair<>(metrics, journeyId));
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
        // One batch per run. A start that finds the queue already drained by an earlier run gets
        // null.
        Pair<ArrayList<ContentValues>, Long> batch = pendingBatches.poll();
        if (batch == null) {
            return false;
        }
        // The result is true only when every row in the batch was reported as inserted.
        return MetricsUtils.bulkInsertMetricsSynchronous(this, batch.first, batch.second);
    }
}

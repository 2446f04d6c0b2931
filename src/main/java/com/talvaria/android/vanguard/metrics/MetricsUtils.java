/*
 * Writes metric key/value rows for one user and journey through the BT metrics content provider,
 * and reads them back. Each row holds the user id in b, the journey id in c, key in d and value in
 * e. Column a holds a millisecond date and f that date's timezone offset. Rows go in one at a
 * time, or collect in pendingValues and are handed to ServiceInsertMetrics in groups of 100.
 * insertRemainingPulses writes whatever is left synchronously. The buffer belongs to the instance,
 * so batched inserts and the final flush must use the same MetricsUtils.
 */
package com.talvaria.android.vanguard.metrics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvaria.android.vanguard.dataobjects.MetricDataObject;
import com.talvaria.android.vanguard.sqlite.ProviderBtMetrics;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class MetricsUtils {

    private static final String logTag = MetricsUtils.class.getSimpleName();
    ContentResolver contentResolver;
    Context context;
    /**
     * Written into column b of every row and used in every query's selection, so one instance only
     * ever sees one user's metrics.
     */
    int userId;

    /**
     * Created on first buffered insert. Null means nothing is pending.
     */
    private ArrayList<ContentValues> pendingValues;

    public MetricsUtils(Context context, int userId) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.userId = userId;
    }

    /**
     * Leaves context null. The buffered methods and the provider URI calls below still pass
     * context along.
     */
    public MetricsUtils(ContentResolver contentResolver, int userId) {
        this.contentResolver = contentResolver;
        this.userId = userId;
    }

    public void insertMetric(long journeyId, String key, String value){
        // Inserts a single metric row.
        ContentValues values = new ContentValues();

        values.put("b", userId);
        values.put("c", journeyId);
        values.put("d", key);
        values.put("e", value);
        // A single reading of the clock serves both as the row date and as the instant for the
        // offset, so the offset matches that date.
        long now = System.currentTimeMillis();
        values.put("a", now);
        // Offset in milliseconds of the device's default zone at that instant, for example 3600000
        // for UTC+1.
        values.put("f", TimeZone.getDefault().getOffset(now));

        this.contentResolver.insert(ProviderBtMetrics.getBtMetricsInsert(this.context), values);
    }

    public void insertMetricWithDate(long journeyId, String key, String value, long date) {
        // Inserts a single metric row with the given date.
        ContentValues values = new ContentValues();

        values.put("b", userId);
        values.put("c", journeyId);
        values.put("d", key);
        values.put("e", value);
        values.put("a", date);
        // The offset is taken at the given date, not at the current time, so a past winter date
        // gets the winter offset even if daylight saving is in force now.
        values.put("f", TimeZone.getDefault().getOffset(date));

        this.contentResolver.insert(ProviderBtMetrics.getBtMetricsInsert(this.context), values);
    }

    /**
     * Writes the rows still buffered below the batch size of 100 synchronously, then empties the
     * buffer so that they are not written again.
     */
    public void insertRemainingPulses(long journeyId) {
        if (pendingValues != null) {
            bulkInsertMetricsSynchronous(context, pendingValues, journeyId);
            pendingValues = null;
        }
    }

    /**
     * The result replaces the buffer because recordSingleMetric hands a full list to the service
     * and returns a new empty one.
     */
    public void insertSingleMetricWithDate(long journeyId, String key, String value, long date, TimeZone tz) {
        if (pendingValues == null) {
            pendingValues = new ArrayList<>();
        }
        this.pendingValues = recordSingleMetric(context, pendingValues, journeyId, userId, key, value, date, tz);
    }

    public static ArrayList<ContentValues> recordSingleMetric(Context context, ArrayList<ContentValues> pending, long journeyId, long userId, String key, String value, long date, TimeZone tz) {
        //buffer the metric; once 100 are pending, insert them asynchronously and start a new buffer

        ContentValues values = new ContentValues();
        values.put("b", userId);
        values.put("c", journeyId);
        values.put("d", key);
        values.put("e", value);
        values.put("a", date);
        // The offset comes from the caller's zone at the given date, not from the device default
        // used by the other insert methods.
        values.put("f", tz.getOffset(date));

        pending.add(values);

        // The 100th add sends the whole list asynchronously and starts a fresh list. Callers must
        // keep the returned list, or later metrics would be added to a list already queued for
        // insert.
        if (pending.size() >= 100) {
            ServiceInsertMetrics.bulkInsertMetricsAsynchronous(context, pending, journeyId);
            pending = new ArrayList<>();
        }

        return pending;
    }

    /**
     * True only when the provider reports inserting exactly as many rows as were passed. A null or
     * empty list logs a warning and returns false.
     */
    public static boolean bulkInsertMetricsSynchronous(Context context, ArrayList<ContentValues> bulkInsertValues, long journeyId) {
        boolean success = false;
        if (bulkInsertValues != null && bulkInsertValues.size() != 0) {

            // The list is copied into an array because ContentResolver.bulkInsert takes an array.
            ContentValues[] contentValuesToInsert = new ContentValues[bulkInsertValues.size()];

            for (int i = 0; i < bulkInsertValues.size(); i++) {
                contentValuesToInsert[i] = bulkInsertValues.get(i);
            }

            int count = context.getContentResolver().bulkInsert(ProviderBtMetrics.getBtMetricsInsertBulk(context),
                    contentValuesToInsert);
            ExternalLogger.v(context, logTag, "Bulk insert metric count: " + String.valueOf(count));

            // For example, if 100 rows are passed and the provider reports 98, the result is
            // false. Nothing is retried here.
            if (count == bulkInsertValues.size()) {
                ExternalLogger.v(context, "Metrics dumped");
                success = true;
            } else {
                ExternalLogger.w(context, logTag, "Insert doesn't match bulk values passed in. " + "Bulk insert metrics count: " + String.valueOf(count) + "bulk values count: " + String.valueOf(bulkInsertValues.size()));
            }
        } else {
            ExternalLogger.w(context, logTag, "No bulk insert metrics passed in.");
        }
        return success;
    }

    /**
     * Returns an empty string when no row matches. With ascending order on a, the value returned
     * is that of the earliest row for the key.
     */
    public String getMetric(String key) {

        String value = "";
        Cursor cursor=null;

        try {
            String selection = "b = ?" + " AND d = ?";
            String[] selectionArgs = {String.valueOf(userId), key};

            cursor = contentResolver.query(ProviderBtMetrics.getBtMetricsQuerySingle(context), new String[]{ "e" }, selection, selectionArgs, "a ASC");

            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("e"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public ArrayList<MetricDataObject> getAllMetricDataForJourney(long journeyId) {
        // Get all the metrics for the journey.
        ArrayList<MetricDataObject> metricArray = new ArrayList();
        Cursor cursor=null;

        try {
            String selection = "b=? AND c=? ";
            String[] selectionArgs = {String.valueOf(userId), String.valueOf(journeyId)};

            // A null projection asks the provider for all columns, so d, e, a and f can all be
            // read below.
            cursor = contentResolver.query(ProviderBtMetrics.getBtMetricsQueryAll(context), null, selection, selectionArgs, "a ASC");

            if (cursor != null && cursor.moveToFirst()) {
                // loop through the cursor and add each metric data object to the array.
                while (!cursor.isAfterLast()) {
                    // f is the offset in milliseconds at the metric's date, so it comes back as a
                    // fixed-offset zone named by that offset, not as the zone it was recorded in.
                    metricArray.add(new MetricDataObject(cursor.getString(cursor.getColumnIndex("d")),cursor.getString(cursor.getColumnIndex("e")),cursor.getLong(cursor.getColumnIndex("a")),new SimpleTimeZone(cursor.getInt(cursor.getColumnIndex("f")), cursor.getString(cursor.getColumnIndex("f")))));
                    cursor.moveToNext();
                }
            } else if(context != null){
                ExternalLogger.d(context, "MetricsUtils", "curosr null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return metricArray;
    }
}

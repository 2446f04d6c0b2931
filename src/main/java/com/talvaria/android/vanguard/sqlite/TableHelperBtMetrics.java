/*
 * Defines the schema of metrics table "ba", where each row holds an epoch, user id, journey id, a
 * named metric with an optional text value and a time zone offset. onUpgrade brings databases
 * older than version 31 up to date by adding the offset column f when it is not already there.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperBtMetrics {
    public static final String TABLE_BT_METRICS = "ba";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_EPOCH = "a";
    public static final String COL_USER_ID = "b";
    public static final String COL_JOURNEY_ID = "c";
    public static final String COL_METRIC_NAME = "d";
    public static final String COL_METRIC_VALUE = "e";
    public static final String COL_TZ_OFFSET = "f";
    public static void onCreate(SQLiteDatabase db) {
        // Every column except e is not null and f has no default here, so inserts must supply a,
        // b, c, d and f.
        String tableCreate = String.format("create table %1$s(%2$s);", TABLE_BT_METRICS, String.format("_id integer primary key autoincrement, %1$s integer not null, %2$s integer not null, %3$s integer not null, %4$s text not null, %5$s text, %6$s integer not null ", COL_EPOCH,
                COL_USER_ID,
                COL_JOURNEY_ID,
                COL_METRIC_NAME,
                COL_METRIC_VALUE,
                COL_TZ_OFFSET));
        db.execSQL(tableCreate);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 31) {
            // The existence check lets this block run on a table that already has f without the
            // ALTER failing; both outcomes are logged.
            if (!ColumnHelper.columnExists(db, TABLE_BT_METRICS, COL_TZ_OFFSET)) {
                // Add field
                ExternalLogger.i(context, "TableHelperBtMetrics.onUpgrade", "Updating table, adding COL_TZ_OFFSET column");
                // The column gets default 0 because SQLite will not add a not-null column without
                // one, so existing rows read 0.
                ColumnHelper.addColumn(db, TABLE_BT_METRICS, COL_TZ_OFFSET, "integer not null default 0");
            } else {
                ExternalLogger.i(context, "TableHelperBtMetrics.onUpgrade", "Skip adding COL_TZ_OFFSET column as already present");
            }
        }
    }

    public static final String[] AVAILABLE_COLUMNS = {
            COL_ID,
            COL_EPOCH,
            COL_USER_ID,
            COL_JOURNEY_ID,
            COL_METRIC_NAME,
            COL_METRIC_VALUE,
            COL_TZ_OFFSET
    };
}

/*
 * Declares the feedback table schema and, on upgrades from versions before 22, rebuilds the table
 * empty.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperFeedback {



    public final static String TABLE_FEEDBACK = "g";

    public final static String COL_ID = "_id";
    public final static String COL_JOURNEY_ID = "a";
    public final static String COL_FEEDBACK_TEXT = "b";
    public final static String COL_FEEDBACK_ORDINAL = "c";

    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_JOURNEY_ID,COL_FEEDBACK_TEXT,COL_FEEDBACK_ORDINAL};

    public static void onCreate(SQLiteDatabase database) {
        // Only the ordinal may be null; the journey id and the text are required on every insert.
        database.execSQL("create table "+TABLE_FEEDBACK+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_JOURNEY_ID + " integer not null, " +
                COL_FEEDBACK_TEXT + " text not null, " +
                COL_FEEDBACK_ORDINAL +" integer " +
                ");");

    }

    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {
        // For an oldVersion below 22, such as 21, the table is dropped and recreated, so all
        // stored feedback is lost; version 22 and later leave it untouched. IF EXISTS stops the
        // drop from failing when the table is absent.
        if(oldVersion < 22) {
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACK);

            // Repeats onCreate's statement inline, so the two must be edited together for an
            // upgraded table to match a freshly created one.
            database.execSQL("create table "+TABLE_FEEDBACK+"(" +
                    COL_ID+" integer primary key autoincrement, " +
                    COL_JOURNEY_ID + " integer not null, " +
                    COL_FEEDBACK_TEXT + " text not null, " +
                    COL_FEEDBACK_ORDINAL +" integer " +
                    ");");
        }
    }

}

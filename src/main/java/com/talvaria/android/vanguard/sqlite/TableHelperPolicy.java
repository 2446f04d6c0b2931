/*
 * Defines policy table "o", created with the same column list both by onCreate and by the upgrade
 * path; the policy id is required text, and the expiry and renewal dates are text that may be
 * null.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPolicy {

    public static final String TABLE_POLICY = "o";
    public static final String COL_ID = "_id";
    public static final String COL_POLICY_ID = "b";
    public static final String COL_USER_ID = "p";
    public static final String COL_EXPIRY_DATE = "q";
    public static final String COL_RENEWAL_DATE = "r";
    public static final String[] AVAILABLE_COLUMNS = { COL_ID, COL_POLICY_ID, COL_USER_ID, COL_EXPIRY_DATE, COL_RENEWAL_DATE };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_POLICY + "("
                + COL_ID + " integer primary key autoincrement, "
                + COL_POLICY_ID + " text not null, "
                + COL_USER_ID + " integer not null, "
                + COL_EXPIRY_DATE + " text , "
                + COL_RENEWAL_DATE + " text"
                + " );");
    }

    /**
     * Databases older than version 9 lose every existing policy row, because the table is dropped
     * and recreated empty rather than altered. From version 8 the block runs; from version 9 or
     * later nothing happens. The create statement repeats onCreate's column list, so a change to
     * one has to be made to the other as well.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 9) {
            ExternalLogger.i(context, "TableHelperPolicy.onUpgrade", "Dropping table and re-adding.");
            db.execSQL("drop table " + TABLE_POLICY);
            db.execSQL("create table " + TABLE_POLICY + "("
                    + COL_ID + " integer primary key autoincrement, "
                    + COL_POLICY_ID + " text not null, "
                    + COL_USER_ID + " integer not null, "
                    + COL_EXPIRY_DATE + " text , "
                    + COL_RENEWAL_DATE + " text"
                    + " );");
        }
    }

}

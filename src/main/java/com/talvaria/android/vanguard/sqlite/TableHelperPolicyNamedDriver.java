/*
 * Defines table "oa" of named drivers per policy, with each row tied to a user id and to a text
 * policy id, the same type as TableHelperPolicy.COL_POLICY_ID; its onUpgrade has no steps.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPolicyNamedDriver {

    public static final String TABLE_POLICY_NAMED_DRIVER = "oa";
    public static final String COL_ID = "_id";
    public static final String COL_DRIVER_INDEX = "a";
    public static final String COL_NAME = "b";
    public static final String COL_USER_ID = "c";
    public static final String COL_POLICY_ID = "d";
    public static final String[] AVAILABLE_COLUMNS = { COL_ID, COL_DRIVER_INDEX, COL_NAME, COL_USER_ID, COL_POLICY_ID };

    /**
     * The driver index is a required real column, while the name may be null.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_POLICY_NAMED_DRIVER + "("
                + COL_ID + " integer primary key autoincrement, "
                + COL_DRIVER_INDEX + " real not null, "
                + COL_NAME + " text , "
                + COL_USER_ID + " integer not null, "
                + COL_POLICY_ID + " text not null"
                + ");");
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

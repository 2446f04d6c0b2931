/*
 * Declares the schema of the leagues table, with a create method and an empty upgrade method, so
 * existing tables are not migrated.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperLeagues {

    public final static String TABLE_LEAGUES = "m";

    public final static String COL_ID = "_id";
    public final static String COL_IS_USER = "a";
    public final static String COL_NAME = "b";
    public final static String COL_RANK = "c";
    public final static String COL_REGION = "d";
    public final static String COL_TOP_PERCENTAGE = "e";
    public final static String COL_VALUE = "f";
    public final static String COL_USER_ID = "g";
    public final static String COL_IS_BOTTOM_SECTION = "h";

    /**
     * Nine columns, in the same order as the create statement.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_IS_USER,COL_NAME,COL_RANK,COL_REGION,COL_TOP_PERCENTAGE,COL_VALUE,COL_USER_ID,COL_IS_BOTTOM_SECTION};

    public static void onCreate(SQLiteDatabase database) {
        // Region and the bottom-section flag may be null, while value is a required real and the
        // other columns are required too.
        database.execSQL("create table "+TABLE_LEAGUES+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_IS_USER+" integer not null, " +
                COL_NAME + " text not null, " +
                COL_RANK + " integer not null, " +
                COL_REGION + " text, " +
                COL_TOP_PERCENTAGE + " integer not null, " +
                COL_VALUE + " real not null, " +
                COL_USER_ID + " integer not null, " +
                COL_IS_BOTTOM_SECTION + " integer" +
                ");");

    }

    /**
     * No migration is applied for any version.
     */
    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}

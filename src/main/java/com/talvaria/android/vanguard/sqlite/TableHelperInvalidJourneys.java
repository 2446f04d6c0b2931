/*
 * Declares the invalid journeys table schema with fifteen columns, a projection list and a create
 * method. Nothing is migrated on upgrade.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperInvalidJourneys {

    public final static String TABLE_INVALID_JOURNEYS = "k";

    public final static String COL_ID = "_id";
    public final static String COL_USER_TOKEN= "a";
    public final static String COL_END_LATITUDE = "b";
    public final static String COL_END_LONGITUDE= "c";
    public final static String COL_REASON_CODE= "d";
    public final static String COL_LOCAL_END_DATE = "e";
    public final static String COL_LOCAL_START_DATE = "f";
    public final static String COL_PHONE_JOURNEY_ID = "g";
    public final static String COL_START_LATITUDE = "h";
    public final static String COL_START_LONGITUDE = "i";
    public final static String COL_TOTAL_DISTANCE = "j";
    public final static String COL_TOTAL_DURATION = "k";
    public final static String COL_VALUE_ACTUAL = "l";
    public final static String COL_VALUE_REQUIRED = "m";
    public final static String COL_USER_ID = "n";

    /**
     * Matches the create statement column for column, in the same order.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_USER_TOKEN,COL_END_LATITUDE,COL_END_LONGITUDE,COL_REASON_CODE,COL_LOCAL_END_DATE,COL_LOCAL_START_DATE,COL_PHONE_JOURNEY_ID,COL_START_LATITUDE,COL_START_LONGITUDE,COL_TOTAL_DISTANCE,COL_TOTAL_DURATION,COL_VALUE_ACTUAL,COL_VALUE_REQUIRED,COL_USER_ID};

    public static void onCreate(SQLiteDatabase database) {
        // Every column except the id is not null and none has a default, so an insert must provide
        // all fourteen values. The local start and end dates are stored as text, while
        // coordinates, distance, duration and the actual and required values are stored as real.
        database.execSQL("create table "+TABLE_INVALID_JOURNEYS+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_USER_TOKEN+" text not null, " +
                COL_END_LATITUDE + " real not null, " +
                COL_END_LONGITUDE + " real not null, " +
                COL_REASON_CODE + " integer not null, " +
                COL_LOCAL_END_DATE + " text not null, " +
                COL_LOCAL_START_DATE +" text not null, " +
                COL_PHONE_JOURNEY_ID + " integer not null, " +
                COL_START_LATITUDE + " real not null, " +
                COL_START_LONGITUDE + " real not null, " +
                COL_TOTAL_DISTANCE + " real not null, " +
                COL_TOTAL_DURATION + " real not null, " +
                COL_VALUE_ACTUAL + " real not null, " +
                COL_VALUE_REQUIRED + " real not null, " +
                COL_USER_ID + " integer not null " +
                ");");

    }

    /**
     * Empty, so no version triggers a change.
     */
    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}

/*
 * Declares the schema of the event table, plus the integer codes 1 to 7 for event kinds. onCreate
 * builds the table, and onUpgrade has no steps, so existing tables keep their original shape.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperEvents {

    public final static int EVENT_TYPE_SPEED = 1;
    public final static int EVENT_TYPE_BRAKING = 2;
    public final static int EVENT_TYPE_CORNERING = 3;
    public final static int EVENT_TYPE_ACCELERATION = 4;
    public final static int EVENT_TYPE_ON_PHONE = 5;
    public final static int EVENT_TYPE_TEXTING = 6;
    public final static int EVENT_TYPE_GEOMARKETING = 7;

    public final static String TABLE_EVENTS = "f";

    public final static String COL_ID = "_id";
    public final static String COL_JOURNEY_ID = "a";
    public final static String COL_EVENT_TYPE = "b";
    public final static String COL_LATITUDE = "c";
    public final static String COL_LONGITUDE = "d";
    public final static String COL_EVENT_TIME = "e";
    public final static String COL_EVENT_TIMEZONE = "f";
    public final static String COL_EVENT_LIMIT = "g";
    public final static String COL_EVENT_ACTUAL = "h";

    /**
     * Holds the same nine columns as the create statement but in a different order. SQL addresses
     * columns by name, so this order only decides the column order of a query that uses this array
     * as its projection.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_JOURNEY_ID,COL_EVENT_TYPE,COL_LATITUDE,COL_LONGITUDE,COL_EVENT_TIME,COL_EVENT_TIMEZONE,COL_EVENT_LIMIT,COL_EVENT_ACTUAL};

    public static void onCreate(SQLiteDatabase database) {
        // Every column besides the id is not null without a default. Coordinates are stored as
        // real, the event time as an integer and its timezone as text.
        database.execSQL("create table "+TABLE_EVENTS+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_LATITUDE+" real not null, " +
                COL_LONGITUDE + " real not null, " +
                COL_EVENT_TIME + " integer not null, " +
                COL_EVENT_TIMEZONE + " text not null, " +
                COL_EVENT_TYPE + " integer not null, " +
                COL_EVENT_LIMIT + " integer not null, " +
                COL_EVENT_ACTUAL + " integer not null, " +
                COL_JOURNEY_ID + " integer not null " +
            ");");

    }

    /**
     * No migration steps exist for any version.
     */
    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}

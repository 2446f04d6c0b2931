/*
 * Declares the schema of the event-alert table, made up of name constants, a projection list and a
 * create method. onUpgrade does nothing, so a change made to onCreate only reaches tables that are
 * created afresh.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperEventAlerts {

    public final static String TABLE_EVENTALERTS = "ab";

    public final static String COL_ID = "_id";
    public final static String COL_EVENTALERT_ID = "a";
    public final static String COL_LATITUDE = "b";
    public final static String COL_LONGITUDE = "c";
    public final static String COL_LAST_PROCESSING_TIME = "d";
    public final static String COL_EVENTALERT_TYPE = "e";
    public final static String COL_USER_ID = "f";
    public final static String COL_LOCAL_TIME = "g";
    public final static String COL_STATUS = "h";
    public final static String COL_USER_APP_INTERACTION = "i";
    public final static String COL_EVENTALERT_CRITERIA = "j";
    public final static String COL_MAX_FORCE_GPS = "k";
    public final static String COL_JOURNEY_ID = "l";

    /**
     * Matches the thirteen columns created by onCreate, in the same order.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_EVENTALERT_ID,COL_LATITUDE,COL_LONGITUDE,COL_LAST_PROCESSING_TIME,COL_EVENTALERT_TYPE,COL_USER_ID,COL_LOCAL_TIME,COL_STATUS,COL_USER_APP_INTERACTION,COL_EVENTALERT_CRITERIA,COL_MAX_FORCE_GPS,COL_JOURNEY_ID};

    public static void onCreate(SQLiteDatabase database) {
        // All columns except the id and the last processing time are not null with no default, so
        // every insert must supply them or it fails. Latitude and longitude are declared integer,
        // and under SQLite type affinity a fractional value written there is kept as a real rather
        // than truncated.
        database.execSQL("create table "+TABLE_EVENTALERTS+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_EVENTALERT_ID+" integer not null, " +
                COL_LATITUDE + " integer not null, " +
                COL_LONGITUDE + " integer not null, " +
                COL_LAST_PROCESSING_TIME + " integer null, " +
                COL_EVENTALERT_TYPE + " integer not null, " +
                COL_USER_ID + " integer not null, " +
                COL_LOCAL_TIME + " text not null, " +
                COL_STATUS + " integer not null, " +
                COL_USER_APP_INTERACTION + " integer not null, " +
                COL_EVENTALERT_CRITERIA + " text not null, " +
                COL_MAX_FORCE_GPS + " float not null, " +
                COL_JOURNEY_ID + " integer not null " +
                ");");

    }

    /**
     * Empty, so no schema change is applied for any pair of versions.
     */
    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}

/*
 * Defines pulses table "p", where each row is one timestamped sample for a journey: position,
 * speed, heading, accuracy, altitude and phone state such as battery, screen, call state,
 * accessory and current app. onCreate builds the table and an index on the journey id, and
 * onUpgrade has no steps.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPulses {

    public static final String TABLE_PULSES = "p";
    public static final String COL_ID = "_id";
    public static final String COL_JOURNEY_ID = "a";
    public static final String COL_LATITUDE = "b";
    public static final String COL_LONGITUDE = "c";
    public static final String COL_DATE_CREATED_EPOCH_UTC = "d";
    public static final String COL_DATE_CREATED_LOCAL = "e";
    public static final String COL_TIMEZONE = "f";
    public static final String COL_SPEED = "g";
    public static final String COL_HEADING = "h";
    public static final String COL_HORIZONTAL_ACCURACY = "i";
    public static final String COL_ALTITUDE = "j";
    public static final String COL_BATTERY_LEVEL = "k";
    public static final String COL_BATTERY_CHARGING_STATE = "l";
    public static final String COL_BATTERY_CHARGING_TYPE = "m";
    public static final String COL_BATTERY_HEALTH = "n";
    public static final String COL_SCREEN_ON = "o";
    public static final String COL_CALL_STATE = "p";
    public static final String COL_ACCESSORY_CONNECTED = "q";
    public static final String COL_CURRENT_APP = "t";
    /**
     * Lists every column in the order of the create statement.
     */
    public static final String[] AVAILABLE_COLUMNS = { COL_ID, COL_JOURNEY_ID, COL_LATITUDE, COL_LONGITUDE, COL_DATE_CREATED_EPOCH_UTC, COL_DATE_CREATED_LOCAL, COL_TIMEZONE, COL_SPEED, COL_HEADING, COL_HORIZONTAL_ACCURACY, COL_ALTITUDE, COL_BATTERY_LEVEL, COL_BATTERY_CHARGING_STATE, COL_BATTERY_CHARGING_TYPE, COL_BATTERY_HEALTH, COL_SCREEN_ON, COL_CALL_STATE, COL_ACCESSORY_CONNECTED, COL_CURRENT_APP };

    /**
     * The journey, location, time and motion columns have no default, so every insert must supply
     * them. The device-state columns default to '-1', which the integer column affinity stores as
     * the integer -1 even though the literal is quoted. The current-app column is required text
     * with no default.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_PULSES + "("
                + COL_ID + " integer primary key autoincrement, "
                + COL_JOURNEY_ID + " integer not null, "
                + COL_LATITUDE + " real not null, "
                + COL_LONGITUDE + " real not null, "
                + COL_DATE_CREATED_EPOCH_UTC + " integer not null, "
                + COL_DATE_CREATED_LOCAL + " text not null, "
                + COL_TIMEZONE + " text not null, "
                + COL_SPEED + " real not null, "
                + COL_HEADING + " real not null, "
                + COL_HORIZONTAL_ACCURACY + " integer not null, "
                + COL_ALTITUDE + " integer not null, "
                + COL_BATTERY_LEVEL + " integer not null default '-1', "
                + COL_BATTERY_CHARGING_STATE + " integer not null default '-1', "
                + COL_BATTERY_CHARGING_TYPE + " integer not null default '-1', "
                + COL_BATTERY_HEALTH + " integer not null default '-1', "
                + COL_SCREEN_ON + " integer not null default '-1', "
                + COL_CALL_STATE + " integer not null default '-1', "
                + COL_ACCESSORY_CONNECTED + " integer not null default '-1', "
                + COL_CURRENT_APP + " text not null"
                + " );");

        // The index is named idx_pulses_a from the column constant and lets queries that filter
        // pulses by journey avoid a full table scan. Running this statement again on a table that
        // already has the index fails, since it has no if-not-exists clause.
        database.execSQL("create index idx_pulses_" + COL_JOURNEY_ID + " on " + TABLE_PULSES + "(" + COL_JOURNEY_ID + ")");
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

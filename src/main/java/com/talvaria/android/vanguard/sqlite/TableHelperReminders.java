/*
 * Defines reminders table "q", where each row holds a title, a time stored as an integer, repeat
 * and enabled integers, a sound text and the owning user id, with every column required.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperReminders {

    public static final String TABLE_REMINDERS = "q";
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "a";
    public static final String COL_TIME = "b";
    public static final String COL_REPEAT = "c";
    public static final String COL_SOUND = "d";
    public static final String COL_ENABLED = "e";
    public static final String COL_USER_ID = "f";

    public static final String[] AVAILABLE_COLUMNS = { COL_ID, COL_TITLE, COL_TIME, COL_REPEAT, COL_SOUND, COL_ENABLED, COL_USER_ID };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_REMINDERS + "("
                + COL_ID + " integer primary key autoincrement, "
                + COL_TITLE + " text not null, "
                + COL_TIME + " integer not null, "
                + COL_REPEAT + " integer not null, "
                + COL_SOUND + " text not null, "
                + COL_ENABLED + " integer not null ,"
                + COL_USER_ID + " integer not null"
                + " );");
    }

    /**
     * Has no steps, so the table keeps the layout onCreate gave it across version changes; a new
     * column would need a version-gated step added here.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

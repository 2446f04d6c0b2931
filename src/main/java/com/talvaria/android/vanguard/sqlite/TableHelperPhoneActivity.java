/*
 * Defines phone-activity table "n", whose rows hold received-call and made-call integers for a
 * required user id with an optional journey id, and creates it in one statement.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPhoneActivity {

    public static final String TABLE_PHONE_ACTIVITY = "n";
    public static final String COL_ID = "_id";
    public static final String COL_JOURNEY_ID = "a";
    public static final String COL_RECEIVED_CALL = "b";
    public static final String COL_MADE_CALLS = "c";
    public static final String COL_USER_ID = "d";

    public static final String[] AVAILABLE_COLUMNS = { COL_ID, COL_JOURNEY_ID, COL_RECEIVED_CALL, COL_MADE_CALLS, COL_USER_ID };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_PHONE_ACTIVITY + "("
                + COL_ID + " integer primary key autoincrement, "
                + COL_JOURNEY_ID + " integer null, "
                + COL_RECEIVED_CALL + " integer null, "
                + COL_MADE_CALLS + " integer null, "
                + COL_USER_ID + " integer not null"
                + " );");
    }

    /**
     * Has no steps, so an upgrade leaves this table as it is; a schema change would need a
     * version-gated step like those in TableHelperPeripheralDevice.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

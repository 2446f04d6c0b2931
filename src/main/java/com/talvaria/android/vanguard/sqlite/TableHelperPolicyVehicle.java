/*
 * Defines table "ob" of vehicles per policy, keyed like the named-driver table by a user id and a
 * text policy id, with no upgrade steps.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPolicyVehicle {

    public static final String TABLE_POLICY_VEHICLE = "ob";
    public static final String COL_ID = "_id";
    public static final String COL_DESCRIPTION = "a";
    public static final String COL_VRM = "b";
    public static final String COL_USER_ID = "c";
    public static final String COL_POLICY_ID = "d";
    public static final String[] AVAILABLE_COLUMNS = { COL_ID, COL_DESCRIPTION, COL_VRM, COL_USER_ID, COL_POLICY_ID };

    /**
     * Only the description and COL_VRM columns accept null; the user and policy ids are required
     * on every insert.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_POLICY_VEHICLE + "("
                + COL_ID + " integer primary key autoincrement, "
                + COL_DESCRIPTION + " text , "
                + COL_VRM + " text , "
                + COL_USER_ID + " integer not null, "
                + COL_POLICY_ID + " text not null"
                + ");");
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

/*
 * Defines and creates a stats table holding one real value per row, tagged with an integer type
 * and a user id. Upgrades leave the table unchanged.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperStats {

    public static final String TABLE_STATS = "y";
    public static final String COL_ID = "_id";
    public static final String COL_STAT_TYPE = "a";
    /**
     * Values are stored as real, so whole and fractional numbers are kept alike.
     */
    public static final String COL_STAT_VALUE = "b";
    public static final String COL_USER_ID = "c";

    /**
     * Array of columns that are available for read operations
     */
    public static final String[] AVAILABLE_COLUMNS = {
            COL_STAT_TYPE,
            COL_STAT_VALUE,
            COL_USER_ID
    };

    /**
     * Sql string to create Stats table
     */
    private static final String DB_CREATE =
            "create table " + TABLE_STATS + "("
                    + COL_ID + " integer primary key autoincrement, "
                    + COL_STAT_TYPE + " integer not null, "
                    + COL_STAT_VALUE + " real not null, "
                    + COL_USER_ID + " integer not null "
                    + ");";

    /**
     * Plain create; the call fails if the table already exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DB_CREATE);
    }

    /**
     * Upgrades never alter this table, so its schema stays as DB_CREATE defines it.
     */
    public static void onUpgrade(Context context, SQLiteDatabase database,
            int oldVersion, int newVersion) {
        // NO-OP
    }

}

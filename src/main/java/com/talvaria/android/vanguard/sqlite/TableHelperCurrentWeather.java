/*
 * Defines the schema of weather table "c": an autoincrement _id, a real column a and text columns
 * b and c, created in onCreate with no upgrade steps.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperCurrentWeather {
    public static final String TABLE_WEATHER = "c";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_LAST_UPDATED = "a";
    public static final String COL_WEATHER_DESC = "b";
    public static final String COL_TEMP_CELSIUS = "c";
    public static void onCreate(SQLiteDatabase db) {
        // Every data column accepts null, so a row can be inserted with only _id set.
        String tableCreate = String.format("create table %1$s(%2$s);", TABLE_WEATHER, String.format("_id integer primary key autoincrement, %1$s real null, %2$s text null, %3$s text null", COL_LAST_UPDATED, COL_WEATHER_DESC, COL_TEMP_CELSIUS));
        db.execSQL(tableCreate);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final String[] AVAILABLE_COLUMNS = {
            COL_ID,
            COL_LAST_UPDATED,
            COL_WEATHER_DESC,
            COL_TEMP_CELSIUS
    };
}

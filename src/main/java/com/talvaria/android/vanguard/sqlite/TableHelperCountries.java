/*
 * Defines the schema of countries table "b": an autoincrement _id plus a country id, code, name
 * and service URL. onCreate runs one create statement, onUpgrade changes nothing, and
 * AVAILABLE_COLUMNS lists the columns with _id first.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.provider.BaseColumns;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperCountries {
    public static final String TABLE_COUNTRIES = "b";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_COUNTRY_ID = "a";
    public static final String COL_COUNTRY_CODE = "b";
    public static final String COL_COUNTRY_NAME = "c";
    public static final String COL_COUNTRY_SERVICE_URL = "d";
    public static void onCreate(SQLiteDatabase db) {
        // All four data columns are not null with no default, so each insert must supply every one
        // of them.
        String tableCreate = String.format("create table %1$s(%2$s);", TABLE_COUNTRIES, String.format("_id integer primary key autoincrement, %1$s integer not null, %2$s text not null, %3$s text not null, %4$s text not null", COL_COUNTRY_ID, COL_COUNTRY_CODE, COL_COUNTRY_NAME, COL_COUNTRY_SERVICE_URL));
        db.execSQL(tableCreate);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final String[] AVAILABLE_COLUMNS = {
            COL_ID,
            COL_COUNTRY_ID,
            COL_COUNTRY_CODE,
            COL_COUNTRY_NAME,
            COL_COUNTRY_SERVICE_URL
    };
}

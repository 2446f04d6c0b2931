/*
 * Defines the schema of peripheral-device table "pd": its single-letter column names, one create
 * statement with the full current layout, and a chain of version-gated column additions. onCreate
 * builds the current layout in one statement, while onUpgrade brings an older table toward that
 * layout by adding the columns that later versions introduced. Other code can name the table and
 * its columns through these constants rather than literal strings, so changing a column name means
 * changing only its constant here.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPeripheralDevice {

    public static final String TABLE_PERIPHERAL_DEVICE = "pd";
    public static final String COL_ID = "_id";
    public static final String COL_MAC_ADDRESS = "a";
    public static final String COL_CONNECTED_STATE = "b";
    public static final String COL_ORIGINAL_PAIRED_DATE = "c";
    public static final String COL_DEVICE_VENDOR = "d";
    public static final String COL_DEVICE_MODEL = "e";
    public static final String COL_FIRMWARE_VERSION = "f";
    public static final String COL_INSERTION_COUNT = "g";
    public static final String COL_PLUGGED_IN_TIME = "h";
    public static final String COL_LAST_CONNECTED_DATE = "i";
    public static final String COL_AUTO_CONNECT_ON_DISCOVERY = "j";
    public static final String COL_IGNITION_ON_TIME = "k";
    public static final String COL_TYPE = "l";
    public static final String COL_BOOT_MODE = "m";
    /**
     * Lists every column in the same order as the create statement, so a column added to the table
     * belongs here too.
     */
    public static final String[] AVAILABLE_COLUMNS = { COL_ID, COL_MAC_ADDRESS, COL_CONNECTED_STATE, COL_ORIGINAL_PAIRED_DATE, COL_DEVICE_VENDOR, COL_DEVICE_MODEL, COL_FIRMWARE_VERSION, COL_INSERTION_COUNT, COL_PLUGGED_IN_TIME, COL_LAST_CONNECTED_DATE, COL_AUTO_CONNECT_ON_DISCOVERY, COL_IGNITION_ON_TIME, COL_TYPE, COL_BOOT_MODE };

    /**
     * Creates all fourteen columns at once, so a freshly created table needs none of the onUpgrade
     * steps.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_PERIPHERAL_DEVICE + "("
                + COL_ID + " integer primary key autoincrement, "
                + COL_MAC_ADDRESS + " string not null, "
                + COL_CONNECTED_STATE + " integer not null, "
                + COL_ORIGINAL_PAIRED_DATE + " real not null, "
                + COL_DEVICE_VENDOR + " string not null, "
                + COL_DEVICE_MODEL + " string null, "
                + COL_FIRMWARE_VERSION + " string not null, "
                + COL_INSERTION_COUNT + " integer null, "
                + COL_PLUGGED_IN_TIME + " integer null,"
                + COL_LAST_CONNECTED_DATE + " real not null,"
                + COL_AUTO_CONNECT_ON_DISCOVERY + " integer not null,"
                + COL_IGNITION_ON_TIME + " integer null, "
                + COL_TYPE + " integer not null, "
                + COL_BOOT_MODE + " integer not null"
                + " );");
    }

    /**
     * Each step runs only when oldVersion is below the version that introduced its column and
     * ColumnHelper.columnExists does not report that column as present, so running it again on a
     * table that already has the column adds nothing. For example, upgrading from 31 skips the
     * first two steps and adds the ignition-on-time, type and boot-mode columns. Each added column
     * is not null, so existing rows take its default: 0 for most, and -1 for the type column.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 30 && !ColumnHelper.columnExists(db, TABLE_PERIPHERAL_DEVICE, COL_LAST_CONNECTED_DATE))
            db.execSQL("alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_LAST_CONNECTED_DATE + " real not null default 0");

        if (oldVersion < 31 && !ColumnHelper.columnExists(db, TABLE_PERIPHERAL_DEVICE, COL_AUTO_CONNECT_ON_DISCOVERY))
            db.execSQL("alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_AUTO_CONNECT_ON_DISCOVERY + " integer not null default 0");

        if (oldVersion < 32 && !ColumnHelper.columnExists(db, TABLE_PERIPHERAL_DEVICE, COL_IGNITION_ON_TIME))
            db.execSQL("alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_IGNITION_ON_TIME + " integer not null default 0");

        if (oldVersion < 35 && !ColumnHelper.columnExists(db, TABLE_PERIPHERAL_DEVICE, COL_TYPE)) {
            db.execSQL("alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_TYPE + " integer not null default -1");
        }

        if (oldVersion < 35 && !ColumnHelper.columnExists(db, TABLE_PERIPHERAL_DEVICE, COL_BOOT_MODE))
            db.execSQL("alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_BOOT_MODE + " integer not null default 0");
    }
}

/*
 * Declares the incident table schema: the table name, thirteen column name constants, a projection
 * list in create order, and a create method. onUpgrade is empty, so an existing table keeps
 * whatever shape it was created with.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperIncident {

    public final static String TABLE_INCIDENT = "j";

    public final static String COL_ID = "_id";
    public final static String COL_INCIDENT_ID = "a";
    public final static String COL_CUSTOMER_NAME = "b";
    public final static String COL_CUSTOMER_CONTACT = "c";
    public final static String COL_LATITUDE = "d";
    public final static String COL_LONGITUDE = "e";
    public final static String COL_INCIDENT_NOTES = "f";
    public final static String COL_INCIDENT_STATUS = "g";
    public final static String COL_LAST_PROCESSING_TIME = "h";
    public final static String COL_INCIDENT_TYPE = "i";
    public final static String COL_USER_ID = "j";
    public final static String COL_INCIDENT_LOCAL_TIME = "k";
    public final static String COL_INCIDENT_NOTIFIED_TIME="l";

    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_INCIDENT_ID,COL_CUSTOMER_NAME,COL_CUSTOMER_CONTACT,COL_LATITUDE,COL_LONGITUDE,COL_INCIDENT_NOTES,COL_INCIDENT_STATUS,COL_LAST_PROCESSING_TIME,COL_INCIDENT_TYPE,COL_USER_ID,COL_INCIDENT_LOCAL_TIME,COL_INCIDENT_NOTIFIED_TIME};

    public static void onCreate(SQLiteDatabase database) {
        // Latitude, longitude, notes, last processing time and type may be null, and the rest are
        // required. For example, an insert that leaves out the notified time is rejected. The
        // local time is stored as text, while the notified time is an integer.
        database.execSQL("create table "+TABLE_INCIDENT+"(" +
                COL_ID+" integer primary key autoincrement, " +
                COL_INCIDENT_ID+" integer not null, " +
                COL_CUSTOMER_NAME + " text not null, " +
                COL_CUSTOMER_CONTACT + " text not null, " +
                COL_LATITUDE + " integer null, " +
                COL_LONGITUDE + " integer null, " +
                COL_INCIDENT_NOTES + " text null, " +
                COL_INCIDENT_STATUS + " integer not null, " +
                COL_LAST_PROCESSING_TIME + " integer null, " +
                COL_INCIDENT_TYPE + " integer null, " +
                COL_USER_ID + " integer not null, " +
                COL_INCIDENT_LOCAL_TIME + " text not null, " +
                COL_INCIDENT_NOTIFIED_TIME + " integer not null " +
                ");");

    }

    /**
     * No migration is applied for any version.
     */
    public static void onUpgrade(Context context,SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}

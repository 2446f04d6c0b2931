/*
 * Defines the journey table: status codes, column names, a projection list, a create step that
 * also indexes the journey id, and a migration. onUpgrade runs two version-gated steps in order.
 * Databases older than 4 first gain the two role columns through ALTER TABLE. Then any database at
 * version 33 or below is rebuilt: the table is renamed, its index is dropped, the table and index
 * are recreated with onCreate, the rows are copied across, and the old copy is dropped. The first
 * step must come before the rebuild because the copy reads both role columns from the renamed
 * table.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperJourneys {

    /**
     * Status codes 1 to 7 count upward, and the invalidated code is -1, so a check on the range 1
     * to 7 does not include it.
     */
    public static final int JOURNEY_STATUS_IN_PROGRESS = 1;
    public static final int JOURNEY_STATUS_INCOMPLETE = 2;
    public static final int JOURNEY_STATUS_COMPLETE = 3;
    public static final int JOURNEY_STATUS_SENDING = 4;
    public static final int JOURNEY_STATUS_SENT_FOR_SCORING = 5;
    public static final int JOURNEY_STATUS_RETRIEVED = 6;
    public static final int JOURNEY_STATUS_RETRIEVED_NOT_SCORED = 7;
    /**
     * Declared without final, unlike the other status codes, so its value can be reassigned at run
     * time.
     */
    public static int JOURNEY_STATUS_INVALIDATED = -1;

    public static final String TABLE_JOURNEYS = "l";

    public final static String COL_ID = "_id";
    public final static String COL_JOURNEY_ID = "a";
    public final static String COL_START_TIME = "b";
    public final static String COL_START_TIMEZONE = "c";
    public final static String COL_START_LOCALITY = "d";
    public final static String COL_END_TIME = "e";
    public final static String COL_END_TIMEZONE = "f";
    public final static String COL_END_LOCALITY = "g";
    public final static String COL_DURATION_JOURNEY = "h";
    public final static String COL_DISTANCE_JOURNEY = "i";
    public final static String COL_JOURNEY_STATUS = "j"; //journey status, see the JOURNEY_STATUS_ constants
    public final static String COL_JOURNEY_VIEWED = "k";  //whether the user has viewed their journey or not
    public final static String COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME = "l";
    public final static String COL_RETRIEVE_ATTEMPTS = "m";
    public final static String COL_ARCHIVED = "q";   //Trip archived or not
    public final static String COL_JOURNEY_ACCURACY = "r";
    public final static String COL_USER_ID = "s";  //user id for journey
    public final static String COL_POLYLINE = "t";  //encoded polyline for journey
    public final static String COL_SPEEDS = "u";  //encoded speeds for journey
    public final static String COL_RSL = "v";  //encoded road speed limits for journey
    public final static String COL_INVALID_REASON_CODE = "w";  //Reason code why the  journey is invalid
    public final static String COL_INVALID_REASON_TEXT = "x";
    public final static String COL_JOURNEY_USER_ROLE_SYNCHRONISED = "aa";  //Has the role been sent to the server
    public final static String COL_JOURNEY_START_TYPE = "ab";
    public final static String COL_JOURNEY_STOP_TYPE = "ac";

    /**
     * New rows default to 1 through the create statement, and the migration for versions below 4
     * also gives existing rows 1.
     */
    public final static String COL_JOURNEY_USER_ROLE = "z";

    /**
     * Covers all 26 columns, and the INSERT in onUpgrade names the same set.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[]{COL_ID,COL_JOURNEY_ID,COL_START_TIME,COL_START_TIMEZONE,COL_START_LOCALITY,COL_END_TIME,COL_END_TIMEZONE,
            COL_END_LOCALITY,COL_DURATION_JOURNEY,COL_DISTANCE_JOURNEY,COL_JOURNEY_STATUS,COL_JOURNEY_VIEWED,COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME,COL_RETRIEVE_ATTEMPTS,
            COL_ARCHIVED,COL_JOURNEY_ACCURACY,COL_USER_ID,COL_POLYLINE,COL_SPEEDS,COL_RSL,COL_INVALID_REASON_CODE,COL_INVALID_REASON_TEXT,COL_JOURNEY_USER_ROLE,COL_JOURNEY_USER_ROLE_SYNCHRONISED,COL_JOURNEY_START_TYPE,COL_JOURNEY_STOP_TYPE};

    public static void onCreate(SQLiteDatabase database) {

        // The start and stop type columns are not null with no default, so every insert must set
        // them. Archived, role and role-synchronised fall back to 0, 1 and 1. Both timezones are
        // stored as real.
        database.execSQL(
                "create table "+TABLE_JOURNEYS+"(" +
                        COL_ID+" integer primary key autoincrement, " +
                        COL_JOURNEY_ID+" integer not null, " +
                        COL_START_TIME + " real null, " +
                        COL_START_TIMEZONE + " real null, " +
                        COL_START_LOCALITY + " text null, " +
                        COL_END_TIME + " real null, " +
                        COL_END_TIMEZONE + " real null, " +
                        COL_END_LOCALITY +" text null, " +
                        COL_DURATION_JOURNEY + " real null, " +
                        COL_DISTANCE_JOURNEY + " real null, " +
                        COL_JOURNEY_STATUS + " integer not null, " +
                        COL_JOURNEY_VIEWED + " integer not null, " +
                        COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME + " real null, " +
                        COL_RETRIEVE_ATTEMPTS + " integer null, " +
                        COL_ARCHIVED + " integer not null default 0, " +
                        COL_JOURNEY_ACCURACY + " integer null, " +
                        COL_USER_ID + " integer not null ," +
                        COL_POLYLINE + " text null, " +
                        COL_SPEEDS + " text null, " +
                        COL_RSL + " text null, " +
                        COL_INVALID_REASON_CODE + " integer null, " +
                        COL_INVALID_REASON_TEXT + " text null, " +
                        COL_JOURNEY_USER_ROLE + " integer not null default 1," +
                        COL_JOURNEY_USER_ROLE_SYNCHRONISED + " integer not null default 1, " +
                        COL_JOURNEY_START_TYPE + " integer not null, " +
                        COL_JOURNEY_STOP_TYPE + " integer not null" +
                        ");"
        );

        // Index names are schema-wide in SQLite, so this plain CREATE INDEX fails if an index with
        // that name already exists. The migration drops the index before calling onCreate for that
        // reason.
        database.execSQL(
                "create index idx_journeys_a on "+TABLE_JOURNEYS+"("+COL_JOURNEY_ID+")"
        );


    }

    public static void onUpgrade(Context context, SQLiteDatabase database,int oldVersion,int newVersion) {
            // Logs on every call, whatever the two versions are.
            ExternalLogger.i(context,"TableHelperJourneys","Upgrading table from version "+oldVersion+" to "+newVersion+". Performing upgrade...");

            // Example: oldVersion 3 runs this block and then the rebuild, oldVersion 4 to 33 runs
            // only the rebuild, and 34 or above runs neither.
            if(oldVersion<4){
                //Add the two role columns; existing journeys default to 1
                database.execSQL("alter table "+TABLE_JOURNEYS+" add column "+COL_JOURNEY_USER_ROLE+" integer not null default 1");
                database.execSQL("alter table "+TABLE_JOURNEYS+" add column "+COL_JOURNEY_USER_ROLE_SYNCHRONISED+" integer not null default 1");
            }
            // The copy below reads every current column except the two type columns, so the old
            // table must already have all the others. For versions below 4, the role columns exist
            // only because the block above ran first.
            if(oldVersion<=33){
                //Rebuild the table to add the start and stop type columns, copying existing rows with 0 for both
                String strSQL = "ALTER TABLE "+TABLE_JOURNEYS+" RENAME TO journeys_temp;";

                // After the rename, the old index stays attached to journeys_temp under its
                // original name.
                database.execSQL(strSQL);
                // Dropping the index frees its name so that the CREATE INDEX in onCreate succeeds.
                strSQL = "DROP INDEX IF EXISTS idx_journeys_a";
                database.execSQL(strSQL);

                // Recreates the table under its original name, with the start and stop type
                // columns and the index.
                onCreate(database);

                    // Copies _id as well, so existing ids are kept, and SQLite's AUTOINCREMENT
                    // record moves past the largest copied id so new rows are numbered above them.
                    // The two literal zeros fill the start and stop type columns, which are not
                    // null with no default.
                    strSQL =
                            "INSERT INTO "+TABLE_JOURNEYS+" ("
                                    + COL_ID+","
                                    + COL_JOURNEY_ID+","
                                    + COL_START_TIME+","
                                    + COL_START_TIMEZONE+","
                                    + COL_START_LOCALITY+","
                                    + COL_END_TIME+","
                                    + COL_END_TIMEZONE+","
                                    + COL_END_LOCALITY+","
                                    + COL_DURATION_JOURNEY+","
                                    + COL_DISTANCE_JOURNEY+","
                                    + COL_JOURNEY_STATUS+","
                                    + COL_JOURNEY_VIEWED+","
                                    + COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME+","
                                    + COL_RETRIEVE_ATTEMPTS +","
                                    + COL_ARCHIVED +","
                                    + COL_JOURNEY_ACCURACY +","
                                    + COL_USER_ID+","
                                    + COL_POLYLINE+","
                                    + COL_SPEEDS+","
                                    + COL_RSL+","
                                    + COL_INVALID_REASON_CODE+","
                                    + COL_INVALID_REASON_TEXT+","
                                    + COL_JOURNEY_USER_ROLE+","
                                    + COL_JOURNEY_USER_ROLE_SYNCHRONISED+","
                                    + COL_JOURNEY_START_TYPE+","
                                    + COL_JOURNEY_STOP_TYPE
                            +") SELECT "
                                    + COL_ID+","
                                    + COL_JOURNEY_ID+","
                                    + COL_START_TIME+","
                                    + COL_START_TIMEZONE+","
                                    + COL_START_LOCALITY+","
                                    + COL_END_TIME+","
                                    + COL_END_TIMEZONE+","
                                    + COL_END_LOCALITY+","
                                    + COL_DURATION_JOURNEY+","
                                    + COL_DISTANCE_JOURNEY+","
                                    + COL_JOURNEY_STATUS+","
                                    + COL_JOURNEY_VIEWED+","
                                    + COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME+","
                                    + COL_RETRIEVE_ATTEMPTS +","
                                    + COL_ARCHIVED +","
                                    + COL_JOURNEY_ACCURACY +","
                                    + COL_USER_ID+","
                                    + COL_POLYLINE+","
                                    + COL_SPEEDS+","
                                    + COL_RSL+","
                                    + COL_INVALID_REASON_CODE+","
                                    + COL_INVALID_REASON_TEXT+","
                                    + COL_JOURNEY_USER_ROLE+","
                                    + COL_JOURNEY_USER_ROLE_SYNCHRONISED+","
                                    + "0,"
                                    + "0" +
                            " FROM journeys_temp" +
                    ";";

                // execSQL throws on error, which ends the method before the drop below, leaving
                // journeys_temp in place.
                database.execSQL(strSQL);

                strSQL = "DROP TABLE journeys_temp;";

                // Removes the old copy; its index was already dropped above.
                database.execSQL(strSQL);
            }
    }
}

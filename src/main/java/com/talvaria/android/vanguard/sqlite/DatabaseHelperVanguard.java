/*
 * Manages the app's SQLCipher-encrypted SQLite database as a lazily created singleton. It creates
 * and upgrades the tables through the TableHelper classes and keys every open with the password
 * chosen by a version number kept in shared preferences. Before any open, the constructor runs
 * one-time migrations. If the stored cipher version is below 3, it either migrates an encrypted or
 * absent file to the current cipher settings or encrypts a plaintext file. If the stored password
 * version is below 2, it re-keys the file to the version 2 password. A failed open deletes the
 * file and starts over with a fresh key, and static helpers copy, decrypt-export and import the
 * file through the external cache directory.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.apache.commons.io.IOUtils;

public class DatabaseHelperVanguard extends SQLiteOpenHelper {

    // Database Version
    public static final int DATABASE_VERSION = 35;
    // File upgrade pref filename
    private static final String FILE_UPDATE_PREFS = "FILE_UPDATE_PREFS";
    /**
     * Password version the file is keyed with. It is read with default 2 when picking the key to
     * open with, but with default 1 when deciding whether to re-key, so an install with nothing
     * stored is treated as still needing the re-key step.
     */
    private static final String KEY_SQL_PASSWORD_VERSION = "KEY_SQL_PASSWORD_VERSION";
    /**
     * Set to 3 once the cipher migration or encryption has been done; an absent value reads as 2,
     * so the constructor runs that step on installs that never stored it.
     */
    private static final String KEY_SQL_CIPHER_VERSION = "KEY_SQL_CIPHER_VERSION";

    // Database Name
    public static String DATABASE_NAME = "vanguard.db";
    /**
     * Single shared helper, built on the first getInstance call and kept in this static field from
     * then on.
     */
    private static DatabaseHelperVanguard instance;

    /**
     * Returns the shared helper, creating it on the first call; later calls ignore their context.
     * Creation runs the constructor's migration checks, so the first call does file and database
     * work.
     */
    public static DatabaseHelperVanguard getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new DatabaseHelperVanguard(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Callers pass the default that fits their question: 2 when choosing the key to open with, 1
     * when checking whether a re-key is still due.
     */
    private static int getPasswordVersion(Context context, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_UPDATE_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SQL_PASSWORD_VERSION, defaultValue);
    }

    private static void setPasswordVersion(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_UPDATE_PREFS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_SQL_PASSWORD_VERSION, value).commit();
    }

    private static int getCipherVersion(Context context, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_UPDATE_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SQL_CIPHER_VERSION, defaultValue);
    }

    private static void setCipherVersion(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_UPDATE_PREFS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_SQL_CIPHER_VERSION, value).commit();
    }

    // LogCat tag
    public static final String TAG = DatabaseHelperVanguard.class.getSimpleName();
    /**
     * Application context when built through getInstance; the static export and import methods
     * build extra instances with whatever context they receive.
     */
    private Context context;

    /**
     * Shared output name for both export methods, placed in the external cache directory.
     */
    private static String decryptedExportFileName = "vanguard_decrypt.db";


    /**
     * Private so callers go through getInstance. The static export and import helpers also call
     * it, and each call repeats the migration checks below against the current preference values.
     */
    private DatabaseHelperVanguard(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The native SQLCipher libraries must be loaded before the migration steps below open the
        // file.
        SQLiteDatabase.loadLibs(context);
        this.context = context;
        // Trace for a fresh install with no file and no preferences: cipher version reads 2 (< 3),
        // the missing file counts as unencrypted, so updateDatabase only marks cipher version 3.
        // Password version then reads 1 (< 2), and reKeyDatabase, finding no file, marks it 2.
        if (needsCipherUpgrade()) {
            // This check returns false only when the file starts with the plaintext SQLite header.
            // An encrypted or missing file therefore goes to updateDatabase, and a plaintext file
            // goes to encryptDatabase.
            if (isDatabaseUnencrypted()) {
                // database upgrade required
                updateDatabase();
            } else {
                encryptDatabase();
            }

        }
        // Runs after the cipher step because updateDatabase may store the password version that
        // unlocked the file; if that was 2, this re-key is skipped. A file that still has the
        // plaintext header is not re-keyed here.
        if (needsPasswordUpgrade() && isDatabaseUnencrypted()) {
            reKeyDatabase();
        }
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by SQLiteOpenHelper when it opens an empty file, including right after
        // resetDatabase deletes it, and from onUpgrade when oldVersion is below 2. Settings,
        // devices and autostart times also take the context.
        TableHelperSettings.onCreate(context, db);
        TableHelperCountries.onCreate(db);

        TableHelperDevices.onCreate(context, db);
        TableHelperUser.onCreate(db);
        TableHelperPolicy.onCreate(db);
        TableHelperPolicyNamedDriver.onCreate(db);
        TableHelperPolicyVehicle.onCreate(db);
        TableHelperJourneys.onCreate(db);
        TableHelperPulses.onCreate(db);
        TableHelperEvents.onCreate(db);
        TableHelperPhoneActivity.onCreate(db);
        TableHelperDocuments.onCreate(db);
        TableHelperIncident.onCreate(db);
        TableHelperBadges.onCreate(db);
        TableHelperStats.onCreate(db);
        TableHelperCurrentWeather.onCreate(db);
        TableHelperReminders.onCreate(db);
        TableHelperLeagues.onCreate(db);
        TableHelperLeagueFriends.onCreate(db);
        TableHelperLeagueUser.onCreate(db);
        TableHelperLeagueRequests.onCreate(db);
        TableHelperInvalidJourneys.onCreate(db);
        TableHelperNewsFeed.onCreate(db);
        TableHelperSubScores.onCreate(db);
        TableHelperEventAlerts.onCreate(db);
        TableHelperAutostartTimes.onCreate(context, db);
        TableHelperFeedback.onCreate(db);
        TableHelperBtMetrics.onCreate(db);
        TableHelperPeripheralDevice.onCreate(db);
        TableHelperMessageQueue.onCreate(db);

    }

    /**
     * Two paths. Versions below 2 drop the listed tables and rebuild through onCreate, without any
     * per-table onUpgrade calls. Later versions first create tables that did not exist at
     * oldVersion, then pass both versions to each listed helper's onUpgrade in a fixed order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ExternalLogger.i(context, "DB ON UPGRADE");
        if (oldVersion < 2) {
            ArrayList<String> dropStatements = new ArrayList<>();
            dropStatements.add("DROP TABLE IF EXISTS r");
            dropStatements.add("DROP TABLE IF EXISTS b");
            dropStatements.add("DROP TABLE IF EXISTS d");
            dropStatements.add("DROP TABLE IF EXISTS u");
            dropStatements.add("DROP TABLE IF EXISTS o");
            dropStatements.add("DROP TABLE IF EXISTS l");
            dropStatements.add("DROP TABLE IF EXISTS p");
            dropStatements.add("DROP TABLE IF EXISTS f");
            dropStatements.add("DROP TABLE IF EXISTS n");
            dropStatements.add("DROP TABLE IF EXISTS e");
            dropStatements.add("DROP TABLE IF EXISTS j");
            dropStatements.add("DROP TABLE IF EXISTS a");
            dropStatements.add("DROP TABLE IF EXISTS y");
            dropStatements.add("DROP TABLE IF EXISTS c");
            dropStatements.add("DROP TABLE IF EXISTS q");
            dropStatements.add("DROP TABLE IF EXISTS m");
            dropStatements.add("DROP TABLE IF EXISTS ma");
            dropStatements.add("DROP TABLE IF EXISTS mb");
            dropStatements.add("DROP TABLE IF EXISTS mc");
            dropStatements.add("DROP TABLE IF EXISTS k");
            dropStatements.add("DROP TABLE IF EXISTS z");
            // IF EXISTS lets these drops succeed on files that never had a given table.
            for (String statement : dropStatements) {
                db.execSQL(statement);
            }
            // re-create the DB
            onCreate(db);
        } else {
            // Each guard creates the tables first added after that version, so a file skips those
            // it already has. For example, oldVersion 20 creates only the autostart times,
            // BtMetrics and peripheral device tables.
            if (oldVersion < 8) {
                // event alerts added
                TableHelperEventAlerts.onCreate(db);
            }
            if (oldVersion < 9) {
                TableHelperPolicyNamedDriver.onCreate(db);
                TableHelperPolicyVehicle.onCreate(db);
                // Table m is dropped here, with no creation step for it in this block.
                db.execSQL("DROP TABLE IF EXISTS m");
                // league tables
                TableHelperLeagues.onCreate(db);
                TableHelperLeagueFriends.onCreate(db);
                TableHelperLeagueUser.onCreate(db);
                TableHelperLeagueRequests.onCreate(db);
            }
            if (oldVersion < 21) {
                TableHelperAutostartTimes.onCreate(context, db);
            }
            if (oldVersion < 29) {
                TableHelperBtMetrics.onCreate(db);
                TableHelperPeripheralDevice.onCreate(db);
            }
            // Each helper receives both versions and decides for itself which steps apply; tables
            // created by the guarded blocks above already exist when these run.
            TableHelperSettings.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperCountries.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperDevices.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperUser.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperPolicy.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperPolicyNamedDriver.onUpgrade(context, db,
                    oldVersion, newVersion);
            TableHelperPolicyVehicle.onUpgrade(context, db,
                    oldVersion, newVersion);
            TableHelperJourneys.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperPulses.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperEvents.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperDocuments.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperIncident.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperBadges.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperStats.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperCurrentWeather.onUpgrade(context, db,
                    oldVersion, newVersion);
            TableHelperReminders.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperLeagues.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperLeagueFriends.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperLeagueUser.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperLeagueRequests.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperInvalidJourneys.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperNewsFeed.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperEventAlerts.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperAutostartTimes.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperFeedback.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperBtMetrics.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperPeripheralDevice.onUpgrade(context, db, oldVersion, newVersion);
            TableHelperMessageQueue.onUpgrade(context, db, oldVersion, newVersion);
        }
    }


    /**
     * Opens with the key for the stored password version (2 if none is stored). On
     * SQLiteException, the file is deleted, the key reset and the open retried, so
     * SQLiteOpenHelper calls onCreate on an empty file and all stored rows are gone. A second
     * failure propagates to the caller.
     */
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = super.getWritableDatabase(DatabaseAccess.get(context, getPasswordVersion(context, 2)));
        } catch (SQLiteException e) {
            ExternalLogger.ex(context, "Exception opening writable database, resetting database", e);
            resetDatabase();
            sqLiteDatabase = super.getWritableDatabase(DatabaseAccess.get(context, getPasswordVersion(context, 2)));
        }
        return sqLiteDatabase;
    }

    /**
     * Same recovery as getWritableDatabase, so a failed read-only open also wipes and recreates
     * the database.
     */
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = super.getReadableDatabase(DatabaseAccess.get(context, getPasswordVersion(context, 2)));
        } catch (SQLiteException e) {
            ExternalLogger.ex(context, "Exception opening readable database, resetting database", e);
            resetDatabase();
            sqLiteDatabase = super.getReadableDatabase(DatabaseAccess.get(context, getPasswordVersion(context, 2)));
        }
        return sqLiteDatabase;
    }

    /**
     * Deletes the main database file, asks DatabaseAccess to reset its key, and records password
     * version 2, so the next open keys the new file with the version 2 password.
     */
    private void resetDatabase() {
        context.getDatabasePath(DATABASE_NAME).delete();
        DatabaseAccess.resetKey(context);
        setPasswordVersion(context, 2);
    }

    /**
     * Copies the database file byte for byte, as stored on disk, to the export name in the
     * external cache directory. Building and opening a new helper first runs its migration checks
     * and any due onCreate or onUpgrade. Any IOException yields false.
     */
    public static boolean exportDatabaseToSD(Context context) {
        DatabaseHelperVanguard myDb = null;
        FileInputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myDb = new DatabaseHelperVanguard(context);
            String currentDBPath = myDb.getReadableDatabase().getPath();
            myInput = new FileInputStream(currentDBPath);

            File sd = context.getApplicationContext().getExternalCacheDir();
            File myOutFile = new File(sd.getPath() + "/" + decryptedExportFileName);

            myOutput = new FileOutputStream(myOutFile);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, ending the loop; each pass writes only the bytes
            // actually read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
            // Reopens for writing only to close it; the finally block then closes the helper and
            // quietly closes both streams again.
            myDb.getWritableDatabase().close();
            ExternalLogger.i(context, DatabaseHelperVanguard.class.getSimpleName(), "Successfully exported DB");
            return true;

        } catch (IOException e) {
            ExternalLogger.e(context, DatabaseHelperVanguard.class.getSimpleName(), "Error Exporting Database to SD card");
            return false;
        } finally {
            IOUtils.closeQuietly(myInput);
            IOUtils.closeQuietly(myOutput);
            if (myDb != null) {
                myDb.close();
            }
        }
    }

    /**
     * Writes a plaintext copy of the database. The file is opened with the stored password
     * version's key, an empty file is attached with an empty key, and sqlcipher_export copies
     * schema and data into it. Success and failure are both reported by toast and log, and any
     * exception yields false.
     */
    public static boolean decryptAndExportToSD(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            DatabaseHelperVanguard myDb = new DatabaseHelperVanguard(context);
            String currentDBPath = myDb.getReadableDatabase().getPath();
            // The helper is only needed for the path; the file is reopened below through a direct
            // connection.
            myDb.close();

            File sd = context.getApplicationContext().getExternalCacheDir();
            File myOutFile = new File(sd.getPath() + "/" + decryptedExportFileName);
            // Deleted first so that ATTACH creates a new empty file instead of attaching an
            // earlier export.
            myOutFile.delete();
            sqLiteDatabase = SQLiteDatabase.openDatabase(currentDBPath, DatabaseAccess.get(context, getPasswordVersion(context, 2)), null, SQLiteDatabase.OPEN_READWRITE);
            sqLiteDatabase.rawExecSQL("PRAGMA key = '" + DatabaseAccess.get(context, getPasswordVersion(context, 2)) + "';");
            // An empty KEY leaves the attached database unencrypted, so the export writes plain
            // pages.
            sqLiteDatabase.rawExecSQL("ATTACH DATABASE '" + myOutFile.getAbsolutePath() + "' AS plaintext KEY '';");
            sqLiteDatabase.rawExecSQL("SELECT sqlcipher_export('plaintext');");
            sqLiteDatabase.rawExecSQL("DETACH DATABASE plaintext;");
            ThreadSafeToast.toast(context, "Database decrypted and exported successfully to " + myOutFile.getAbsolutePath(), Toast.LENGTH_LONG);
            ExternalLogger.i(context, DatabaseHelperVanguard.class.getSimpleName(), "Success exporting DB");
            return true;
        } catch (Exception e) {
            ExternalLogger.ex(context, DatabaseHelperVanguard.class.getSimpleName(), "Error Decrypting and Exporting Database to SD card", e);

            ThreadSafeToast.toast(context, "Error Decrypting and Exporting Database to SD card: " + e.getMessage(), Toast.LENGTH_LONG);
            return false;
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }

    }

    /**
     * Overwrites the database file with vanguard.backup from the external cache directory when
     * that file exists. A missing backup returns true and leaves the database untouched. The
     * helper is opened first to learn the path and closed before the copy.
     */
    public static boolean importDatabaseFromSD(Context context) {
        boolean success;
        DatabaseHelperVanguard myDb = new DatabaseHelperVanguard(context);
        String currentDBPath = myDb.getReadableDatabase().getPath();
        myDb.getReadableDatabase().close();

        File sd = context.getApplicationContext().getExternalCacheDir();
        File myOutFile = new File(sd.getPath() + "/vanguard.backup");
        File myInFile = new File(currentDBPath);

        if (myOutFile.exists()) {
            try {
                FileInputStream myInput = new FileInputStream(myOutFile);
                // FileOutputStream on the database path truncates the file before copyFileChannel
                // starts writing.
                FileOutputStream myOutput = new FileOutputStream(myInFile);

                copyFileChannel(myInput, myOutput);
                success = true;
            } catch (FileNotFoundException e) {
                ExternalLogger.e(context, DatabaseHelperVanguard.class.getSimpleName(), "Cannot find File on SD card");
                success = false;
            } catch (IOException e) {
                ExternalLogger.e(context, DatabaseHelperVanguard.class.getSimpleName(), "Error Importing Database from SD card");
                success = false;
            }
            // Reopening for writing after the copy goes through SQLiteOpenHelper, which can run
            // onUpgrade on an older restored file or the reset path if it cannot be opened.
            myDb.getWritableDatabase().close();
        } else {
            success = true;
        }
        return success;
    }

    private void reKeyDatabase() {
        Cursor cursor = null;
        ExternalLogger.i(context, "DatabaseHelperVanguard: Trying to reKey the Database.");
        SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase sqLiteDatabase) {

            }

            @Override
            public void postKey(SQLiteDatabase sqLiteDatabase) {
                // postKey runs after the opening key has been applied, so the rekey acts on a file
                // already unlocked with the old key.
                String s = String.format("PRAGMA rekey = \"%s\";", DatabaseAccess.get(context, 2));
                sqLiteDatabase.rawExecSQL(s);
            }
        };
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        if (databaseFile.exists()) {
            SQLiteDatabase oldDB = null;
            try {
                oldDB = SQLiteDatabase.openOrCreateDatabase(databaseFile.getPath(),
                        DatabaseAccess.get(context, getPasswordVersion(context, 1)),
                        null, hook);
                cursor = oldDB.rawQuery("select * from r", new String[]{});
                if (cursor != null && cursor.moveToFirst()) {
                    markPasswordVersionCurrent();
                } else {
                    ExternalLogger.e(context, "DB re-key failed ");
                }
            } catch (Exception ex) {
                ExternalLogger.e(context, "DB re-key failed: " + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase(oldDB);
            }
        } else {
            markPasswordVersionCurrent();
        }
    }

    /**
     * Opens an encrypted file with kdf_iter 4000 and cipher_migrate applied in postKey, trying the
     * version 2 key and then version 1. The first key that reads a row from table r is stored as
     * the password version, and the cipher version is set to 3. If neither key works, both
     * preferences stay unchanged, so the next construction tries again. A missing file only marks
     * cipher version 3.
     */
    public void updateDatabase() {
        Cursor cursor = null;
        ExternalLogger.i(context, "DatabaseHelperVanguard: Trying to update the Database CIPHER version.");
        SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase sqLiteDatabase) {

            }

            @Override
            public void postKey(SQLiteDatabase sqLiteDatabase) {
                sqLiteDatabase.rawExecSQL("PRAGMA kdf_iter = 4000;");
                sqLiteDatabase.rawExecSQL("PRAGMA cipher_migrate;");
            }
        };
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        if (databaseFile.exists()) {
            SQLiteDatabase sqLiteDatabase = null;
            // try the newest password version first, then the older one
            for (int i = 2; i >= 1; i--) {
                try {
                    // Example: for a file still keyed with version 1, the open fails for i = 2 and
                    // is closed in the catch. It then opens for i = 1 and stores password version
                    // 1, which leaves the constructor's re-key step to move it to 2.
                    sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFile.getPath(), DatabaseAccess.get(context, i), null, hook);
                    cursor = sqLiteDatabase.rawQuery("select * from r", new String[]{});
                    if (cursor != null && cursor.moveToFirst()) {
                        ExternalLogger.v(context, "Password version " + i + " successful for updateDatabase");
                        setPasswordVersion(context, i); // now the file has password version i
                        markCipherVersionCurrent();
                        break;
                    }
                } catch (SQLiteException ex) {
                    ExternalLogger.w(context, "Password version " + i + " failed for updateDatabase");
                    closeCursor(cursor);
                    closeDatabase(sqLiteDatabase);
                }
            }
            // Closes whatever the last attempt left open, including the successful connection kept
            // after the break.
            closeCursor(cursor);
            closeDatabase(sqLiteDatabase);
        } else {
            markCipherVersionCurrent();
        }
    }

    /**
     * Copies the input from position 0 through its current size into the output channel with one
     * transferTo call. The nested finally closes the output channel even if closing the input
     * channel throws.
     */
    private static void copyFileChannel(FileInputStream in, FileOutputStream out)
            throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } finally {
                if (outChannel != null) {
                    outChannel.close();
                }
            }

        }
    }

    /**
     * True when the stored cipher version is below 3; with nothing stored, the default 2 makes it
     * true.
     */
    private boolean needsCipherUpgrade() {
        return getCipherVersion(context, 2) < 3;
    }

    /**
     * True when the stored password version is below 2; with nothing stored, the default 1 makes
     * it true.
     */
    private boolean needsPasswordUpgrade() {
        return getPasswordVersion(context, 1) < 2;
    }

    /**
     * Turns a plaintext file into one keyed with the version 2 password. The file is opened with
     * an empty key and exported into a temp file in the cache directory, attached with that
     * password, and the temp file then replaces the existing file. Cipher version 3 is recorded
     * only after the rename. On SQLiteException the temp file is deleted and the existing file is
     * left in place; the password version preference is not touched here.
     */
    private void encryptDatabase() {
        SQLiteDatabase db = null;
        File newFileDB = null;
        try {
            String password = DatabaseAccess.get(context, 2);
            File existingFileDB = context.getDatabasePath(DATABASE_NAME);


            if (existingFileDB.exists()) {
                newFileDB = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
                db = SQLiteDatabase.openDatabase(existingFileDB.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
                db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                        newFileDB.getAbsolutePath(),
                        password));
                db.rawExecSQL("SELECT sqlcipher_export('encrypted');");
                db.rawExecSQL("DETACH DATABASE encrypted;");

                // The schema version is read before closing and written to the new file, so
                // SQLiteOpenHelper sees the same version on the encrypted copy.
                int version = db.getVersion();
                db.close();
                db = SQLiteDatabase.openDatabase(newFileDB.getAbsolutePath(), password, null, SQLiteDatabase.OPEN_READWRITE);
                db.setVersion(version);
                db.close();

                // replace the unencrypted database with the encrypted one
                existingFileDB.delete();
                newFileDB.renameTo(existingFileDB);
                ExternalLogger.i(context, "DatabaseHelperVanguard: Database encrypted");
                markCipherVersionCurrent();
            }
        } catch (SQLiteException e) {
            ExternalLogger.w(context, DatabaseHelperVanguard.class.getSimpleName(), "Could not open the database using an empty key");
            closeDatabase(db);
            if (newFileDB != null) {
                newFileDB.delete();
            }
        } catch (IOException e) {
            ExternalLogger.w(context, DatabaseHelperVanguard.class.getSimpleName(), "Could not create new db file");
        }
    }


    /**
     * Returns false only when the file exists and its first 16 bytes, decoded as UTF-8, start with
     * the plaintext SQLite header. A missing file, any other header or a failed read (including a
     * file shorter than 16 bytes) returns true.
     */
    private boolean isDatabaseUnencrypted() {
        boolean isUnencrypted = true;
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        if (databaseFile.exists()) {
            FileInputStream databaseStream = null;
            try {

                databaseStream = new FileInputStream(databaseFile);

                // Get the first 16 bytes of the file.
                byte[] databaseHeader = IOUtils.toByteArray(databaseStream, 16);

                String headerText = new String(databaseHeader, "UTF-8");
                if (headerText != null && headerText.startsWith("SQLite format 3")) {
                    isUnencrypted = false;
                }
            } catch (FileNotFoundException e) {
                ExternalLogger.w(context, DatabaseHelperVanguard.class.getSimpleName(), "File not found to check db encryption");
            } catch (IOException e) {
                ExternalLogger.w(context, DatabaseHelperVanguard.class.getSimpleName(), "File to read file to check db encryption");
            } finally {
                IOUtils.closeQuietly(databaseStream);
            }
        }
        return isUnencrypted;
    }

    /**
     * 3 is the value needsCipherUpgrade compares against, so the two numbers must change together.
     */
    private void markCipherVersionCurrent() {
        // file version -> latest
        setCipherVersion(context, 3);
        ExternalLogger.i(context, "DatabaseHelperVanguard: Updated SQL Cipher version to 3");
    }

    /**
     * 2 is the value needsPasswordUpgrade compares against, and the same password version used by
     * encryptDatabase, reKeyDatabase's rekey and updateDatabase's first attempt.
     */
    private void markPasswordVersionCurrent() {
        // file version -> latest
        setPasswordVersion(context, 2);
        ExternalLogger.i(context, "DatabaseHelperVanguard: Updated SQL password version to 2");
    }

    /**
     * Accepts null and already-closed connections, so callers can pass whatever the last open
     * attempt left.
     */
    private void closeDatabase(SQLiteDatabase sqLiteDatabase) {
        if ((sqLiteDatabase != null) && (sqLiteDatabase.isOpen())) {
            sqLiteDatabase.close();
        }
    }

    /**
     * Accepts null and already-closed cursors, so it can run after a failed open or query.
     */
    private void closeCursor(Cursor cursor) {
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
    }
}

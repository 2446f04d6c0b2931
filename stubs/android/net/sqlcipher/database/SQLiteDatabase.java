// Stand-in for SQLCipher's SQLiteDatabase: hands on to android.database.sqlite; NO encryption, passwords are ignored.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

import java.util.function.Supplier;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Android's SQL exceptions leave as SQLCipher's, so callers' catch blocks still run. */
    static <T> T run(Supplier<T> call) {
        try {
            return call.get();
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /**
     * Empty here; the real method loads SQLCipher's native libraries, needed before any open.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(run(() -> android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags)));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory, SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(run(() -> android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null)));
        if (hook != null) {
            // Both hooks run one right after the other, with no key applied between them as
            // SQLCipher would.
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    public void execSQL(String sql) {
        run(() -> {
            db.execSQL(sql);
            return null;
        });
    }

    /** Key and cipher PRAGMAs are unknown to plain SQLite, which ignores them. */
    public void rawExecSQL(String sql) {
        execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new Cursor(run(() -> db.rawQuery(sql, selectionArgs)));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return new Cursor(run(() -> db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return run(() -> db.insert(table, nullColumnHack, values));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return run(() -> db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return run(() -> db.update(table, values, whereClause, whereArgs));
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return run(() -> db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return run(() -> db.delete(table, whereClause, whereArgs));
    }

    public void beginTransaction() {
        run(() -> {
            db.beginTransaction();
            return null;
        });
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        run(() -> {
            db.endTransaction();
            return null;
        });
    }

    public int getVersion() {
        return run(db::getVersion);
    }

    public void setVersion(int version) {
        run(() -> {
            db.setVersion(version);
            return null;
        });
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }
}

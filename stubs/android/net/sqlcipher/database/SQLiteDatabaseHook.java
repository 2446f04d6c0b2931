// Stand-in for SQLCipher's SQLiteDatabaseHook (no encryption: called around a plain open).
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}

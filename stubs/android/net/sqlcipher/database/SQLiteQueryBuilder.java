// Stand-in for SQLCipher's SQLiteQueryBuilder: hands on to Android's (no encryption).
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public Cursor query(SQLiteDatabase database, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return new Cursor(SQLiteDatabase.run(() -> builder.query(database.db, projection, selection, selectionArgs, groupBy, having, sortOrder)));
    }
}

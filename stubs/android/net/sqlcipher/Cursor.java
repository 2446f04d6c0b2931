// Stand-in for SQLCipher's net.sqlcipher.Cursor: wraps an Android cursor (no encryption).
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}

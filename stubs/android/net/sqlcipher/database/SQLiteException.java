// Stand-in for SQLCipher's SQLiteException; carries Android's SQL exceptions (no encryption).
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}

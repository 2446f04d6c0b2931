// Stand-in for SQLCipher's net.sqlcipher.SQLException (no encryption: the stand-in database is plain SQLite).
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Callback pair that reports whether a migration succeeded or failed.
 */
package com.talvaria.android.vanguard.users;

public interface IMigrationListener {
    void onMigrationSuccess();

    void onMigrationFail();
}

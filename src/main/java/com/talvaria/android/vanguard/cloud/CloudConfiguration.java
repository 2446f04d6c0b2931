package com.talvaria.android.vanguard.cloud;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This class provides controlled access to the cloud backed settings.
 */
public class CloudConfiguration extends BackupAgentHelper
{
    private static CloudConfiguration instance = null;

    private BackupManager backupManager = null;

    private Context context = null;

    /**
     * The system creates the backup agent through this constructor; context and backupManager stay
     * null, so the unique ID methods only work on instances built with a context.
     */
    public CloudConfiguration() {

    }

    public CloudConfiguration(Context context)
    {
        this.context = context;
        backupManager = new BackupManager(context);
    }

    @Override
    public void onCreate() {
        // The file name here must match the preferences file read and written below, or the ID is
        // not backed up.
        addHelper("cloud_prefs", new SharedPreferencesBackupHelper(this, "cloud_preferences"));
    }

    /**
     * Attempts to get the unique id that is stored in the preferences file, otherwise a new unique id will be created.
     */
    public UUID getUniqueID() {
        SharedPreferences prefs = context.getSharedPreferences("cloud_preferences", Context.MODE_PRIVATE);
        // With no stored ID, a new random one is created and persisted, so the first call writes.
        String uniqueID = prefs.getString("PREF_UNIQUE_ID", null);
        if (uniqueID != null) {
            return UUID.fromString(uniqueID);
        } else {
            return createUniqueID();
        }
    }

    /**
     * Writes the unique id passed to it to the preferences file for backup to the cloud.
     */
    public UUID setUniqueID(UUID uniqueID) {
        SharedPreferences prefs = context.getSharedPreferences("cloud_preferences", Context.MODE_PRIVATE);
        String uniqueIDString = null;
        // A null UUID stores null, which SharedPreferences treats as removal; the next getUniqueID
        // then creates a new ID.
        if (uniqueID != null) {
            uniqueIDString = uniqueID.toString();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREF_UNIQUE_ID", uniqueIDString);
        // commit writes synchronously before the backup manager is told the data changed.
        editor.commit();
        // Only asks for a backup to be scheduled; it does not upload immediately.
        backupManager.dataChanged();

        return uniqueID;
    }

    /**
     * Uses UUID to create a random unique id.
     */
    public UUID createUniqueID() {
        return setUniqueID(UUID.randomUUID());
    }

    /**
     * Gets the current instance of the CloudConfiguration or creates a new instance and then returns that.
     */
    public static CloudConfiguration getInstance(Context context) {
        // Unsynchronized lazy creation; the first context passed is kept, and later ones are
        // ignored.
        if (instance == null) {
            instance = new CloudConfiguration(context);
        }

        return instance;
    }
}

package com.talvaria.android.vanguard.sqlite;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Schema and seed row for the devices table.
 */
public class TableHelperDevices {
    public static final String TABLE_DEVICES = "d";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_DEVICE_ID = "a";
    public static final String COL_DEVICE_MANUFACTURER = "b";
    public static final String COL_DEVICE_MODEL = "c";
    public static final String COL_DEVICE_FIRMWARE = "d";
    public static final String COL_DEVICE_BUILD = "e";
    public static final String COL_PHONE_NAME = "f";
    public static final String COL_GCM_TOKEN = "g";
    public static final String COL_UPDATED_TO_VULCAN = "h";
    public static final String COL_GCM_SENT_TO_VULCAN = "i";
    public static final String COL_LOCALE = "j";
    /**
     * Creates the table and then inserts exactly one row describing this device.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        String tableCreate = String.format("create table %1$s(%2$s);", TABLE_DEVICES, String.format("_id integer primary key autoincrement, %1$s text not null, %2$s text not null, %3$s text not null, %4$s text not null, %5$s text not null, %6$s text null, %7$s text null, %8$s integer not null, %9$s integer not null, %10$s text null",
                COL_DEVICE_ID,
                COL_DEVICE_MANUFACTURER,
                COL_DEVICE_MODEL,
                COL_DEVICE_FIRMWARE,
                COL_DEVICE_BUILD,
                COL_PHONE_NAME,
                COL_GCM_TOKEN,
                COL_UPDATED_TO_VULCAN,
                COL_GCM_SENT_TO_VULCAN,
                COL_LOCALE));
        db.execSQL(tableCreate);
        // Add default
        insertDefaultDevice(context, db);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases below version 3 lack COL_LOCALE. Because it is nullable, it can be added
        // without a default.
        if (oldVersion < 3) {
            ExternalLogger.i(context, "TableHelperDevices.onUpgrade", "Updating table, adding LOCALE column");
            String alterTableSql = String.format("alter table %1$s add column %2$s text null", TABLE_DEVICES, COL_LOCALE);
            db.execSQL(alterTableSql);
        }
    }

    private static void insertDefaultDevice(Context context, SQLiteDatabase db) {
        // Each entry already carries its own quotes and trailing comma, except the last. That lets
        // them be joined with an empty separator, e.g. "'id','maker',...,'',0,0". Single quotes in
        // build values are doubled before they go into the SQL text.
        String[] preferenceValues = new String[]{
                String.format("'%1$s',", createDeviceId(context)), // Device ID
                String.format("'%1$s',", Build.MANUFACTURER.replace("'", "''")), // Manufacturer
                String.format("'%1$s',", Build.MODEL.replace("'", "''")), // Model
                String.format("'%1$s',", Build.VERSION.RELEASE.replace("'", "''")), // Firmware version
                String.format("'%1$s',", Build.ID.replace("'", "''")), // Build
                "'',", // Phone name
                "'',", // GCM Token
                "0,", // Default 0 for updated to vulcan, as in not just yet
                "0" // Default 0 for sent to vulcan, as in not just yet either

        };

        // Nine columns are listed to match the nine values. COL_LOCALE is left out, so it starts
        // as null.
        String insertSql = String.format("INSERT INTO %1$s(%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s) VALUES (%11$s)",
                TABLE_DEVICES,
                COL_DEVICE_ID,
                COL_DEVICE_MANUFACTURER,
                COL_DEVICE_MODEL,
                COL_DEVICE_FIRMWARE,
                COL_DEVICE_BUILD,
                COL_PHONE_NAME,
                COL_GCM_TOKEN,
                COL_UPDATED_TO_VULCAN,
                COL_GCM_SENT_TO_VULCAN,
                TextUtils.join("", preferenceValues));

        db.execSQL(insertSql);
    }
    /**
     * Returns a name-based UUID of ANDROID_ID when it is set and not the listed value. Otherwise it
     * returns a UUID of the telephony device id with the suffix "-T", or a random UUID with the
     * suffix "-R".
     */
    private static String createDeviceId(Context context) {
        final String luckyNumber = "9774d56d682e549c";
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId;
        try {
            // When ANDROID_ID is missing or has this value, fall back to the telephony device id or a random id
            if (androidId != null && !androidId.equals(luckyNumber)) {
                // Name-based, so the same ANDROID_ID always gives the same id.
                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
            } else {
                final String deviceIdFromPhone;
                // See if we can get the device ID
                if (ContextCompat.checkSelfPermission(context, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceIdFromPhone = tManager.getDeviceId();
                } else {
                    // Permission not granted
                    deviceIdFromPhone = null;
                }

                // A null from either the missing permission or the telephony service leads to the
                // random id.
                if (deviceIdFromPhone != null) {
                    deviceId = String.format("%s-T", UUID.nameUUIDFromBytes(deviceIdFromPhone.getBytes("utf8")).toString());
                } else {
                    // A random id differs on every call, so it stays fixed only because it is
                    // stored once when the table is created.
                    deviceId = String.format("%s-R", UUID.randomUUID().toString());
                }
            }
        } catch (UnsupportedEncodingException uee) {
            // Shouldn't happen
            deviceId = String.format("%s-R", UUID.randomUUID().toString());
        }

        return deviceId;
    }

    public static final String[] AVAILABLE_COLUMNS = {
            COL_ID,
            COL_DEVICE_ID,
            COL_DEVICE_MANUFACTURER,
            COL_DEVICE_MODEL,
            COL_DEVICE_FIRMWARE,
            COL_DEVICE_BUILD,
            COL_PHONE_NAME,
            COL_GCM_TOKEN,
            COL_UPDATED_TO_VULCAN,
            COL_GCM_SENT_TO_VULCAN,
            COL_LOCALE
    };
}

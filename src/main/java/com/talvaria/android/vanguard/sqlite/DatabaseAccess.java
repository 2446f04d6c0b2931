/*
 * Supplies two string keys by index for the database. Index 1 is an MD5 hex digest over the
 * database name, Settings.Secure.ANDROID_ID and Build.MODEL; index 2 is a random UUID kept in
 * VGKeyStore under "DB_KEY". Both are computed when the lazily created singleton is first built,
 * and resetKey deletes the stored value and computes them again.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.VGKeyStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;

public class DatabaseAccess {
    private static String digestAlgorithm = "MD5";

    /**
     * Static and replaced as a whole by initKeys, so a reset swaps in a new map rather than
     * editing entries.
     */
    private static Map<Integer,String> keys;

    public static String DB_KEY = "DB_KEY";

    public static DatabaseAccess instance;
    /**
     * Private, so callers go through get(context, i); the context matters only on the first call,
     * which builds the keys.
     */
    private static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }

        return instance;
    }

    private DatabaseAccess(Context context) {
        initKeys(context);
    }

    private void initKeys(Context context) {
        keys = new HashMap<>();
        keys.put(1, computeDeviceHash());
        keys.put(2, getOrCreateKey(context));
    }

    private String computeDeviceHash() {
        String deviceId = "NoDataPoint";
        try
        {
            // The three byte arrays are hashed in this order, so reordering them changes the
            // result. The 16-byte digest becomes 32 lowercase hex characters.
            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
            md.update(DatabaseHelperVanguard.DATABASE_NAME.getBytes());
            md.update(Settings.Secure.ANDROID_ID.getBytes());
            md.update(Build.MODEL.getBytes());
            byte[] rawDeviceId = md.digest();
            char[] hexDeviceId = Hex.encodeHex(rawDeviceId);
            deviceId = new String(hexDeviceId);

        }
        catch (NoSuchAlgorithmException e)
        {
            // falls back to the placeholder value
        }
        return deviceId;
    }

    private String getOrCreateKey(Context context) {
        String key = VGKeyStore.getKeyValue(context, DB_KEY, "");
        // An empty stored value counts as no key, so a new random UUID string is created and saved
        // for later runs.
        if (key.isEmpty()) {
            ExternalLogger.i(context, "Generating new keystore value for "+DB_KEY);
            key = UUID.randomUUID().toString();
            VGKeyStore.setKeyValue(context, DB_KEY, key);
        }
        return key;
    }

    /**
     * Gives null for any index other than 1 or 2.
     */
    public String get(int i) {
        return keys.get(i);
    }

    public static String get(Context context, int i) {
        return getInstance(context).get(i);
    }

    /**
     * After the stored value is deleted, initKeys reads the store again; when that read gives an
     * empty value, a new UUID becomes key 2.
     */
    public static void resetKey(Context context) {
        VGKeyStore.deleteKeyValue(context, DB_KEY);
        DatabaseAccess.getInstance(context).initKeys(context);
    }

}

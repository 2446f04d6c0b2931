package com.talvaria.android.vanguard.upload;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This file keeps information about the file blob itself.
 */
public class FileData {
    /**
     * Lazily created single instance. Blobs stay in memory until delete() is called with their
     * key.
     */
    public static FileData fileData = null;

    private Map<String, byte[]> blobs = null;
    private FileData()
    {
        blobs = new HashMap<String, byte[]>();
    }

    public static FileData getInstance()
    {
        if(fileData == null)
        {
            fileData = new FileData();
        }
        return fileData;
    }

    public String calculateMD5(String key)
    {
        String md5 = null;

        MessageDigest digest = null;
        try {digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1)
        {
            // Returns null when the platform has no MD5 implementation.
            return (md5);
        }
        // The key must be present. An unknown key gives a null array, and MessageDigest.update
        // then throws.
        digest.update(get(key));
        byte[] bytes = digest.digest();
        // BigInteger drops leading zeros, so the hex is left-padded to 32 characters. For example,
        // a digest starting with byte 0x0a gives 31 hex digits, which become "0a…".
        final String resultString = String.format("%32s", new BigInteger(1, bytes).toString(16)).replace(' ', '0');
        md5 = resultString;

        return (md5);
    }

    public byte[] get(String key) {
        return this.blobs.get(key);
    }

    public void put(String key, byte[] value) {
        this.blobs.put(key, value);
    }

    /**
     * @param file The byte[] of file data to be associated with a generated key
     * @return The generated key
     */
    public String put(byte[] file) {
        // Generate the key
        final String key = createKey();

        // Put the file data with the key
        put(key, file);

        // Return the key so that the caller can reference the data again.
        return (key);
    }

    /**
     * Generates a "random" key for the file data
     *
     * @return The key
     */
    public synchronized String createKey() {
        // A random UUID string, 36 characters including hyphens.
        String key = UUID.randomUUID().toString();
        return (key);
    }

    public void delete(String key) {
        this.blobs.remove(key);
    }

}

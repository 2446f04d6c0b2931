/*
 * Map of string keys to string values that keeps insertion order. Its add overloads turn booleans,
 * numbers and null into text before storing.
 */
package com.talvaria.android.wunelliutilities;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Simple key-value data structure (Strings) that preserves order
 */
public class StringMap extends LinkedHashMap<String, String> {
    public void add(String key, boolean value) {
        this.put(key, value ? "true" : "false");
    }
    public void add(String key, String value) {
        this.put(key, value == null ? "null" : value);
    }

    public void add(String key, int value) {
        this.put(key, String.format(Locale.getDefault(), "%d", value));
    }
    
    public void add(String key, long value) {
        this.put(key, String.format(Locale.getDefault(), "%d", value));
    }

    public void add(String key, double value) {
        // %f with the default locale gives six decimal places and may use a comma, so 1.5 becomes
        // "1.500000" or "1,500000".
        this.put(key, String.format(Locale.getDefault(), "%f", value));
    }

    public void add(String key, float value) {
        this.put(key, String.format(Locale.getDefault(), "%f", value));
    }

}

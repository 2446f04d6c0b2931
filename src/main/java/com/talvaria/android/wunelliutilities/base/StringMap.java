/*
 * Insertion-ordered String map whose add overloads turn booleans, numbers and null into text
 * before putting them; re-adding a key replaces its value but keeps its original position.
 */
package com.talvaria.android.wunelliutilities.base;

import java.util.LinkedHashMap;

@SuppressWarnings("serial")
public class StringMap extends LinkedHashMap<String, String> {

    //simpler to pass other types in along with a key
    public void add(String key, boolean value){
        put(key, value ? "true" : "false");
    }

    public void add(String key, String value){
        // A null value is stored as the four-character string "null", never as a Java null.
        put(key, value == null ? "null" : value);
    }

    public void add(String key, int value){
        put(key, String.format("%d", value));
    }

    public void add(String key, long value){
        put(key, String.format("%d", value));
    }

    public void add(String key, double value){
        // %f uses the default locale and six decimals, so 1.5 becomes "1.500000", or "1,500000"
        // where the locale uses a comma.
        put(key, String.format("%f", value));
    }

    public void add(String key, float value){
        put(key, String.format("%f", value));
    }

}

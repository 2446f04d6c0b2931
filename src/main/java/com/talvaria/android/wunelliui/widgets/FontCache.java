package com.talvaria.android.wunelliui.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from assets, kept so each font file is read only once.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    /**
     * Returns null when the asset cannot be loaded.
     */
    public static synchronized Typeface get(String assetPath, Context c) {
        Typeface tf = fonts.get(assetPath);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(c.getAssets(), assetPath);
            } catch (Exception e) {
                return null;
            }
            fonts.put(assetPath, tf);
        }
        return tf;
    }
}

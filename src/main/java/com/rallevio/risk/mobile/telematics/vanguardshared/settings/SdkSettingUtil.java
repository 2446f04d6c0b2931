/*
 * Reads and writes SDK settings through a content provider whose authority is the app's package
 * name plus ".settingsprovider", querying its "details" path and updating through its "update"
 * path. Every typed getter and setter goes through the single four-argument string getter or
 * setter, so all values are stored as text: booleans as "1"/"0", a null integer as "null", numbers
 * in Java's toString form. Reads that come back blank or "null" fall back to the SdkSetting
 * default when the key names a known setting. The update overloads pick a typed setter from the
 * value's runtime type, and the bulk variants apply that to each entry of a SettingsValues or
 * ContentValues.
 */
package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class SdkSettingUtil {
    /**
     * Column names used in every projection, selection and ContentValues sent to the provider:
     * COL_SETTING holds the key, COL_SETTING_VALUE the text value, and COL_USER the optional user
     * id.
     */
    public static final String COL_SETTING = "a";
    public static final String COL_SETTING_VALUE = "b";
    public static final String COL_USER = "c";

    public static void validateMustOverrideSettings(Context context) {
        // Throws if any setting that must be overridden is still empty
        for(SdkSetting setting : SdkSetting.values()) {
            if (setting.getMustOverride()) {
                // Because getStringSetting substitutes the default for a blank stored value, this
                // throws only when both the stored value and the setting's default are blank or
                // null.
                if (isNullOrWhiteSpace(getStringSetting(context, setting))) {
                    String errMessage = "Uninitialized required SDK Setting " + setting.name();
                    throw new InvalidParameterException(errMessage);
                }
            }
        }
    }
    public static boolean isAtDefaultValue(Context ctx, SdkSetting key) {
        // The resolved value already has the default substituted for blank or "null" text, so a
        // setting that was never written also counts as being at its default.
        return key.getDefaultValue().equals(getStringSetting(ctx, key));
    }

    //region GENERAL Get/Set Methods
    public static String getStringSetting(Context context, SdkSetting key) {
        return getStringSetting(context, null, key.getColumnName());
    }

    public static String getStringSetting(Context context, String key) {
        return getStringSetting(context, null, key);
    }

    public static String getStringSetting(Context context, Integer userId, SdkSetting key) {
        return getStringSetting(context, userId, key.getColumnName());
    }

    public static String getStringSetting(Context context, Integer userId, String key) {
        String val = "";
        String packageName = context.getPackageName();
        String contentAuthority = packageName + ".settingsprovider";
        // The URI is rebuilt from the context's package name on each call, so the provider must be
        // registered under that same package-derived authority.
        Uri uri = Uri.parse("content://" + contentAuthority + "/settings/details");
        Cursor cursor = null;
        // With no user id the selection matches on key alone, so rows stored for different users
        // can all match, and only the first row the provider returns is used.
        if (userId == null) {
            cursor = context.getContentResolver().query(uri, new String[]{COL_SETTING_VALUE}, COL_SETTING + "=?",
                    new String[]{key}, null);
        } else {
            cursor = context.getContentResolver().query(uri, new String[]{COL_SETTING_VALUE}, COL_SETTING + "=? and " + COL_USER + "=?",
                    new String[]{key, userId.toString()}, null);
        }
        try {
            if (cursor != null) {
                // Only the first row is read; when there are no rows, val stays "" and the default
                // fallback below applies.
                if (cursor.moveToFirst()) {
                    val = cursor.getString(cursor.getColumnIndex(COL_SETTING_VALUE));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The literal "null" is what setIntegerSetting writes for a null Integer, so it is treated
        // as unset. Keys that fromString does not map to an SdkSetting get the raw text back: "",
        // "null", or null if the column was null.
        if (isNullOrWhiteSpace(val) || val.equals("null")) {
            SdkSetting setting = SdkSetting.fromString(key);
            if(setting != null)
                return setting.getDefaultValue();
        }
        return val;
    }

    public static Map<String, String> getAllSettings(Context context) {
        Map<String, String> settings = new HashMap<>();
        String packageName = context.getPackageName();
        String contentAuthority = packageName + ".settingsprovider";
        Uri uri = Uri.parse("content://" + contentAuthority + "/settings/details");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{COL_SETTING, COL_SETTING_VALUE}, null,
                null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex(COL_SETTING));
                    String val = cursor.getString(cursor.getColumnIndex(COL_SETTING_VALUE));
                    // Values are the raw stored text, with no default substitution. When several
                    // rows share a key, for example one per user, the HashMap keeps the last row
                    // the cursor returned.
                    settings.put(key, val);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return settings;
    }

    public static void setStringSetting(Context context,
                                        SdkSetting key, String value) {
        setStringSetting(context, null, key.getColumnName(), value);
    }

    public static void setStringSetting(Context context,
                                        String key, String value) {
        setStringSetting(context, null, key, value);
    }

    public static void setStringSetting(Context context,
                                        Integer userId, SdkSetting key, String value) {
        setStringSetting(context, userId, key.getColumnName(), value);
    }

    public static void setStringSetting(Context context,
                                        Integer userId, String key, String value) {
        String packageName = context.getApplicationContext().getPackageName();
        String contentAuthority = packageName + ".settingsprovider";
        Uri uri = Uri.parse("content://" + contentAuthority + "/settings/update");
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SETTING_VALUE, value);
        // When a user id is given, it is written into the row and also added to the selection, so
        // only the row with that key and that user is targeted.
        if (userId != null)
            contentValues.put(COL_USER, userId);
        if (userId == null) {
            context.getContentResolver().update(uri, contentValues, COL_SETTING + "=?",
                    new String[]{key});
        } else {
            context.getContentResolver().update(uri, contentValues, COL_SETTING + "=? and " + COL_USER + "=?",
                    new String[]{key, userId.toString()});
        }
    }

    /*
    * Convenience methods of the above getting / setting functions, but they apply the appropriate
    * conversion for a given type for the user
    * */
    public static Integer getIntegerSetting(Context context, SdkSetting key) {
        return getIntegerSetting(context, null, key.getColumnName());
    }

    public static Integer getIntegerSetting(Context context, String key) {
        return getIntegerSetting(context, null, key);
    }

    public static Integer getIntegerSetting(Context context, Integer userId, SdkSetting key) {
        return getIntegerSetting(context, userId, key.getColumnName());
    }

    public static Integer getIntegerSetting(Context context, Integer userId, String key) {
        String value = getStringSetting(context, userId, key);
        // This returns null only when even the resolved default is blank or "null", or the key is
        // unknown. Other text goes to Integer.parseInt, which throws NumberFormatException for
        // values such as "1.5" or "true".
        if (isNullOrWhiteSpace(value) || value.equals("null"))
            return null;
        else
            return Integer.parseInt(value);
    }

    public static void setIntegerSetting(Context context,
                                         SdkSetting key, Integer value) {
        setIntegerSetting(context, null, key.getColumnName(), value);
    }

    public static void setIntegerSetting(Context context,
                                         String key, Integer value) {
        setIntegerSetting(context, null, key, value);
    }

    public static void setIntegerSetting(Context context,
                                         Integer userId, SdkSetting key, Integer value) {
        setIntegerSetting(context, userId, key.getColumnName(), value);
    }

    public static void setIntegerSetting(Context context,
                                         Integer userId, String key, Integer value) {
        // Null is stored as the text "null", which getStringSetting later treats as unset and
        // replaces with the default.
        if (value == null)
            setStringSetting(context, userId, key, "null");
        else
            setStringSetting(context, userId, key, Integer.toString(value));
    }

    public static boolean getBooleanSetting(Context context, SdkSetting key) {
        return getBooleanSetting(context, null, key.getColumnName());
    }

    public static boolean getBooleanSetting(Context context, String key) {
        return getBooleanSetting(context, null, key);
    }

    public static boolean getBooleanSetting(Context context, Integer userId, SdkSetting key) {
        return getBooleanSetting(context, userId, key.getColumnName());
    }

    public static boolean getBooleanSetting(Context context, Integer userId, String key) {
        Integer b = getIntegerSetting(context, userId, key);
        // True only when the stored integer is exactly 1: "1" gives true, while "0", "2" or an
        // unset value with a blank default give false. Non-numeric text such as "true" throws from
        // parseInt.
        return (b != null && b == 1);
    }

    public static void setBooleanSetting(Context context,
                                         SdkSetting key, boolean value) {
        setBooleanSetting(context, null, key.getColumnName(), value);
    }

    public static void setBooleanSetting(Context context,
                                         String key, boolean value) {
        setBooleanSetting(context, null, key, value);
    }

    public static void setBooleanSetting(Context context, Integer userId, SdkSetting key, boolean b) {
        setBooleanSetting(context, userId, key.getColumnName(), b);
    }

    public static void setBooleanSetting(Context context,
                                         Integer userId, String key, boolean b) {
        // Booleans are stored as the integers 1 and 0, which the boolean getter reads back through
        // getIntegerSetting.
        setIntegerSetting(context, userId, key, (b ? 1 : 0));
    }

    public static long getLongSetting(Context context, SdkSetting key) {
        return getLongSetting(context, null, key.getColumnName());
    }

    public static long getLongSetting(Context context, String key) {
        return getLongSetting(context, null, key);
    }

    public static long getLongSetting(Context context, Integer userId, SdkSetting key) {
        return getLongSetting(context, userId, key.getColumnName());
    }

    public static long getLongSetting(Context context, Integer userId, String key) {
        String value = getStringSetting(context, userId, key);
        long val = 0;
        // Unlike the integer getter, only blank text maps to 0 here, with no null result. Any
        // other text goes straight to Long.parseLong, so a stored "1500" reads as 1500L and
        // non-numeric text throws.
        if (!isNullOrWhiteSpace(value)) {
            val = Long.parseLong(value);
        }
        return val;
    }

    public static void setLongSetting(Context context,
                                      SdkSetting key, long val) {
        setLongSetting(context, null, key.getColumnName(), val);
    }

    public static void setLongSetting(Context context,
                                      String key, long val) {
        setLongSetting(context, null, key, val);
    }

    public static void setLongSetting(Context context,
                                      Integer userId, SdkSetting key, long val) {
        setLongSetting(context, userId, key.getColumnName(), val);
    }

    public static void setLongSetting(Context context,
                                      Integer userId, String key, long val) {
        setStringSetting(context, userId, key, Long.toString(val));
    }

    public static double getDoubleSetting(Context context, SdkSetting key) {
        return getDoubleSetting(context, null, key.getColumnName());
    }

    public static double getDoubleSetting(Context context, String key) {
        return getDoubleSetting(context, null, key);
    }

    public static double getDoubleSetting(Context context, Integer userId, SdkSetting key) {
        return getDoubleSetting(context, userId, key.getColumnName());
    }

    public static double getDoubleSetting(Context context, Integer userId, String key) {
        String value = getStringSetting(context, userId, key);
        double val = 0;
        // Blank text yields 0.0. Values written by setDoubleSetting use Double.toString, for
        // example "0.5", which Double.parseDouble reads back exactly.
        if (!isNullOrWhiteSpace(value)) {
            val = Double.parseDouble(value);
        }
        return val;
    }

    public static void setDoubleSetting(Context context,
                                        SdkSetting key, double val) {
        setDoubleSetting(context, null, key.getColumnName(), val);
    }

    public static void setDoubleSetting(Context context,
                                        String key, double val) {
        setDoubleSetting(context, null, key, val);
    }

    public static void setDoubleSetting(Context context,
                                        Integer userId, SdkSetting key, double val) {
        setDoubleSetting(context, userId, key.getColumnName(), val);
    }

    public static void setDoubleSetting(Context context,
                                        Integer userId, String key, double val) {
        setStringSetting(context, userId, key, Double.toString(val));
    }   //endregion

    /** Stores a value of unspecified type by picking the typed setter that matches the value's
     * runtime type. Values of any other type are ignored.
     *
     * @param setting   the setting, by SdkSetting or by column name
     */
    public static void update(Context context, SdkSetting setting, Object value) {
        update(context, null, setting.getColumnName(), value);
    }

    public static void update(Context context, String setting, Object value) {
        update(context, null, setting, value);
    }

    public static void update(Context context, Integer userId, SdkSetting setting, Object value) {
        update(context, userId, setting.getColumnName(), value);
    }

    public static void update(Context context, Integer userId, String setting, Object value) {
        // The instanceof checks are mutually exclusive. Byte and Short widen to an Integer, Float
        // widens to a double (0.1f is stored as "0.10000000149011612"), and Boolean becomes 1 or
        // 0. A null value or any other type matches no branch, and nothing is written.
        if (value instanceof String)
            setStringSetting(context, userId, setting, (String) value);
        else if (value instanceof Byte)
            setIntegerSetting(context, userId, setting, Integer.valueOf((Byte) value));
        else if (value instanceof Short)
            setIntegerSetting(context, userId, setting, Integer.valueOf((Short) value));
        else if (value instanceof Integer)
            setIntegerSetting(context, userId, setting, (Integer) value);
        else if (value instanceof Long)
            setLongSetting(context, userId, setting, (Long) value);
        else if (value instanceof Float)
            setDoubleSetting(context, userId, setting, Double.valueOf((Float) value));
        else if (value instanceof Double)
            setDoubleSetting(context, userId, setting, (Double) value);
        else if (value instanceof Boolean)
            setBooleanSetting(context, userId, setting, (Boolean) value);

    }

    public static void update(Context context, SettingsValues values) {
        // Each entry is written with its own provider update and no batching, so an exception
        // partway through leaves the earlier entries already written. Null values in the map are
        // skipped by the type dispatch.
        for(SdkSetting key : values.keySet())
            update(context, null, key, values.get(key));
    }

    public static void update(Context context, Integer userId, SettingsValues values) {
        for (SdkSetting key : values.keySet())
            update(context, userId, key, values.get(key));
    }

    public static void update(Context context, ContentValues values) {
        // ContentValues keys are used directly as the stored setting keys, and each value goes
        // through the same runtime-type dispatch as a single update.
        for (String key : values.keySet())
            update(context, null, key, values.get(key));
    }

    public static void update(Context context, Integer userId, ContentValues values) {
        for (String key : values.keySet())
            update(context, userId, key, values.get(key));
    }

    public static void updateIfEqualsToDefault(Context context, SettingsValues settingsValues) {
        for (SdkSetting setting : settingsValues.keySet()) {
            // The current value is resolved with the default already substituted, so a setting
            // that is unset or blank also matches. For example, if the default is "30" and nothing
            // is stored, the new value is written. This always reads and writes without a user id.
            String currentVal = getStringSetting(context, setting.getColumnName());
            if (currentVal.equals(setting.getDefaultValue())) {
                update(context, setting, settingsValues.get(setting));
            }
        }
    }

    /**
     * Aliases for update.
     */
    public static void set(Context ctx, SdkSetting setting, Object settingVal) {
        set(ctx, null, setting.getColumnName(), settingVal);
    }

    /**
     * Forwards to the string-keyed alias, which forwards to update, so set and update behave the
     * same way.
     */
    public static void set(Context ctx, Integer userId, SdkSetting setting, Object settingVal) {
        set(ctx, userId, setting.getColumnName(), settingVal);
    }

    public static void set(Context ctx, Integer userId, String setting, Object settingVal) {
        update(ctx, userId, setting, settingVal);
    }

    private static boolean isNullOrWhiteSpace(String string) {
        // True for null, empty text, or text made up only of characters that String.trim strips,
        // such as spaces, tabs and line breaks. "  " is treated as blank, while " x " is not.
        return string == null || string.isEmpty() || string.trim().equalsIgnoreCase("")
            || string.length() == 0;
    }

    public static boolean match(Context ctx, SdkSetting setting, String value) {
        // Compares against the resolved value, so the setting's default matches when nothing is
        // stored. A null value argument never matches a non-null resolved value.
        return getStringSetting(ctx, setting).equals(value);
    }

}

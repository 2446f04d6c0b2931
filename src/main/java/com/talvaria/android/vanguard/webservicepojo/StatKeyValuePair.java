/*
 * Pairs a numeric statistic key with a double value and turns the key into a display name, a unit
 * code and a formatted string. getStatDisplayValue chains these: it reads the imperial setting,
 * returns N/A for the sentinel -99, and otherwise picks formatting from getStatUnit. Keys outside
 * 1 to 12, including the default 0, get an empty name and raw formatting.
 */
package com.talvaria.android.vanguard.webservicepojo;

import android.content.Context;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.MathUtils;

public class StatKeyValuePair {
    private int key;
    private double value;

    public int getKey() {
        return key;
    }
    public void setKey(int key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Unknown keys return an empty string rather than null, so callers can concatenate the name
     * without a null check.
     */
    public String getStatName() {
        switch (key) {
            case 1:
                return "Score";
            case 2:
                return "Distance";
            case 3:
                return "Threshold Complete";
            case 4:
                return "Freshness";
            case 5:
                return "Unique Days Count";
            case 6:
                return "Journey Count";
            case 7:
                return "Duration";
            case 8:
                return "Max Speed";
            case 9:
                return "Avg Speed";
            case 10:
                return "Longest Journey Id";
            case 11:
                return "Longest Journey Distance";
            case 12:
                return "Longest Journey Duration";
            default:
                return "";
        }
    }

    //1 = mph/kph, 2 = miles/km, 3 = seconds, 4 = plain number, 5 = boolean, 6 = decimal to percent, 7 = raw value
    public int getStatUnit() {
        switch (key) {
            case 1:
                return 6;
            case 2:
            // Key 11 shares the distance unit with key 2 by falling through; key 12 gets the same
            // duration unit as key 7.
            case 11:
                return 2;
            case 3:
                return 5;
            case 4:
                return 4;
            case 5:
                return 4;
            case 6:
                return 4;
            case 7:
                return 3;
            case 8:
                return 1;
            case 9:
                return 1;
            case 10:
                return 4;
            case 12:
                return 3;
            default:
                return 7;
        }
    }

    public String getStatDisplayValue(Context ctx) {
        // Read before the sentinel check, so the setting is fetched even when N/A is returned.
        boolean IsImperial = SettingsUtils.getShowImperial(ctx);
        // Exact double comparison: only exactly -99.0 counts as missing, and it is checked before
        // any unit, so a -99 boolean shows N/A, not Yes.
        if (this.value == -99) {
            return "N/A";
        } else {
            switch (getStatUnit()) {
                case 1: //kph, mph
                    if (IsImperial) {
                        return MathUtils.RoundDouble(ConversionUtils.MPSToMPH(this.value)) + "mph";
                    } else {
                        return MathUtils.RoundDouble(ConversionUtils.MPSToKPH(this.value)) + "kph";
                    }
                case 2: //m/km, mi
                    if (IsImperial) {
                        return MathUtils.RoundDoubleThreshold(ConversionUtils.MetersToMiles(this.value), 100, 1) + "mi";
                    } else {
                        // Divides by 1000 for kilometres, e.g. 12345 becomes 12.345 before
                        // rounding; the imperial branch goes through MetersToMiles instead.
                        return MathUtils.RoundDoubleThreshold(this.value / 1000, 100, 1) + "km";
                    }
                case 3: //hours:mins:seconds
                    // Math.round rounds half up to a long, e.g. 3599.5 becomes 3600 before being
                    // formatted.
                    return ConversionUtils.SecondsToHMSString(Math.round(this.value));
                case 4: //plain number
                    return String.valueOf(Math.round(this.value));
                case 5: //boolean
                    // Any nonzero value, including negatives other than -99, shows Yes.
                    return (this.value == 0) ? "No" : "Yes";
                case 6: //ratio
                    // Scales a fraction to a percent, e.g. 0.876 gives Math.round(87.6) = 88,
                    // shown as 88%.
                    return Math.round(this.value * 100) + "%"; //decimal to %
                default:
                    // Reached only for unit 7, which getStatUnit returns just for unknown keys;
                    // String.valueOf keeps the decimal, e.g. 3.0.
                    return String.valueOf(this.value);
            }
        }
    }
}

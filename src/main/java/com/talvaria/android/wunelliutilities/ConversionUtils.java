/*
 * Converts between metric and imperial distances, speeds and fuel economy using fixed multipliers.
 * It also buckets a metres-per-second speed limit into a miles-per-hour band, and formats or
 * parses timestamps and durations. Every method is static and keeps no state. The date methods
 * build a new SimpleDateFormat on each call with Locale.US and an explicit time zone, so the
 * output does not depend on the device's default locale or zone.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ConversionUtils
 * Static library of conversion functions
 */
public class ConversionUtils {

    /**
     * Local timestamps end with a numeric zone offset from the Z pattern, such as +0000.
     * UTC_FORMAT carries no offset, so it depends on the formatter's zone being set to UTC.
     */
    public static final String LOCAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final double FEET_PER_METER = 3.28083990;
    private static final double MILES_PER_METER = 0.000621371192;
    private static final double KPH_PER_MPS = 3.6;
    private static final double MPH_PER_MPS = 2.2369363;
    private static final double MPH_PER_KPH = 0.621371;
    private static final double MPG_PER_KML = 2.8248093627967;

    public static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String LOG_TAG = ConversionUtils.class.getSimpleName();

    public static double MetersToFeet(double meters) {
        return meters*FEET_PER_METER;
    }

    public static  double MetersToMiles(double meters) { return meters*MILES_PER_METER; }

    /**
     * Each reverse conversion divides by the same constant that its forward method multiplies by,
     * so a round trip returns the input apart from floating-point rounding.
     */
    public static double FeetToMeters(double feet) {return feet / FEET_PER_METER;
    }

    public static double MilesToMeters(double miles) {return miles / MILES_PER_METER; }

    public static double MPSToKPH(double mps) { return mps*KPH_PER_MPS; }

    public static double MPSToMPH(double mps) { return mps*MPH_PER_MPS; }

    public static double KPHToMPS(double kph) { return kph/KPH_PER_MPS ;}

    public static double MPHToMPS(double mph) { return mph/MPH_PER_MPS; }

    /**
     * Divides by the mph-per-kph factor rather than multiplying, so 62.1371 mph gives 100 kph.
     */
    public static double MPHToKPH(double mph) {
        return mph/MPH_PER_KPH;
    }

    public static double KPHToMPH(double kph) {
        return kph*MPH_PER_KPH;
    }

    public static double KMLtoMPG(double kml) {
        return kml * MPG_PER_KML;
    }

    public static double MPGToKML(double mpg) {
        return mpg / MPG_PER_KML;
    }

    /**
     * The conditions test ascending thresholds, and the first band that matches wins. Each
     * lower-bound check repeats the previous upper bound. Example: 13.0 m/s is not below 11.1 but
     * is below 15.6, so the result is 30. Any value at or above 29.1 gives 70, and a negative
     * value gives 20.
     */
    public static double MPSLimitToMPHLimit(double mpsLimit) { //in rough increments of 10mph
        return mpsLimit < 11.1 ?
                20
                : (mpsLimit >= 11.1 && mpsLimit < 15.6 ?
                    30
                    : (mpsLimit >= 15.6 && mpsLimit < 20.1 ?
                        40
                        : (mpsLimit >= 20.1 && mpsLimit < 24.8 ?
                            50
                            : (mpsLimit >= 24.8 && mpsLimit < 29.1 ?
                                60
                                : 70
                            )
                        )
                    )
                );
    }

    public static String EpochToUtc(long time) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        //ALWAYS use ENGLISH formatting
        SimpleDateFormat df = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        df.setTimeZone(tz);
        return df.format(time);
    }

    public static long UTCToEpoch(Context context, String utcTime, String format) {
        long ret = -1;
        Date date = null;
        DateFormat sdf = new SimpleDateFormat(format, Locale.US); //ALWAYS use ENGLISH formatting
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Fractional seconds are cut to three digits only when the caller passes UTC_FORMAT,
        // because the SSS pattern expects milliseconds. Example: in "12:34:56.123456" the decimals
        // are ".123456", length 7 counting the period, so the string becomes "12:34:56.123". A
        // fraction of ".12" (length 3) is left alone. Any text after the fraction is dropped by
        // the cut as well.
        if(format.equals(UTC_FORMAT)) { //handle when fractional seconds have more than three decimal places
            int periodLoc = utcTime.lastIndexOf(".");
            if(periodLoc > 0) {
                String decimals = utcTime.substring(periodLoc);
                if(decimals.length() > 3)
                    utcTime = utcTime.substring(0,periodLoc) + utcTime.substring(periodLoc, periodLoc + 3 + 1);
            }
        }
        // A parse failure is logged through ExternalLogger and leaves date null, so the method
        // returns -1 instead of throwing. Callers must treat -1 as a failure.
        try {
            date = sdf.parse(utcTime);
        } catch (ParseException e) {
            ExternalLogger.ex(context, LOG_TAG, "Error parsing UTC String: " + utcTime, e);
        }
        if(date != null)
            ret = date.getTime();
        return ret;
    }

    public static String EpochToLocalTime(long time, TimeZone tz) {
        DateFormat df = new SimpleDateFormat(LOCAL_FORMAT, Locale.US);
        df.setTimeZone(tz);
        return df.format(time);
    }
    /**
     * Hours are not wrapped at 24. Example: 3725 seconds is 1 hour, 2 minutes and 5 seconds,
     * giving "01:02:05". 90000 seconds gives "25:00:00".
     */
    public static String SecondsToHMSString(long seconds) {
        int hours = (int)( seconds / 3600);
        int minutes = (int)((seconds % 3600) / 60);
        int remainingSeconds = (int)(seconds % 60);
        return padTwoDigits(hours)+":"+padTwoDigits(minutes)+":"+padTwoDigits(remainingSeconds);
    }
    /**
     * Adds a leading zero to values below 10. Example: 0 gives "00", 7 gives "07" and 42 gives
     * "42". Three-digit hours such as 123 are returned without padding.
     */
    private static String padTwoDigits(int number) {
        return number == 0 ? "00" : (number / 10 == 0 ? "0" + number : String.valueOf(number));
    }
}

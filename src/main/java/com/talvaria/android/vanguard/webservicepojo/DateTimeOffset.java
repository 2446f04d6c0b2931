/*
 * Pairs a date-time string with an offset in minutes; with no SerializedName, the JSON keys are
 * the capitalized field names DateTime and OffsetMinutes.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

@SuppressWarnings("ALL")
public class DateTimeOffset {

    @Expose
    private String DateTime;
    @Expose
    private long OffsetMinutes;

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        this.DateTime = dateTime;
    }

    public long getOffsetMinutes() {
        return OffsetMinutes;
    }

    public void setOffsetMinutes(long offsetMinutes) {
        this.OffsetMinutes = offsetMinutes;
    }

}

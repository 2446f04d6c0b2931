package com.talvaria.android.wunelliutilities;

import java.util.Date;

/**
 * Simple, lightweight object to record elapsed time and report the result in different time units
 */
public class ElapsedTime {

    private Date startTime = null;
    private Date stopTime = null;

    public ElapsedTime() { start(); }

    public void start() { startTime = new Date();}
    public void stop() { stopTime = new Date();}

    /**
     * Every reading restamps stopTime, so the result runs from start() to this call and any
     * earlier stop() is overwritten.
     */
    public double milliSeconds() {
        stop();
        return (stopTime.getTime() - startTime.getTime());
    }

    public double seconds() {
        stop();
        return milliSeconds() / 1000;
    }

    public double minutes() {
        stop();
        return milliSeconds() / 1000 / 60;
    }

    public double hours() {
        return minutes() / 60;
    }
}

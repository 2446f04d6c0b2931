/*
 * Measures elapsed wall-clock time from construction or the last start() call. Each reading calls
 * stop() first, so it reports time up to that moment and can be read repeatedly.
 */
package com.talvaria.android.wunelliutilities;

import java.util.Date;

public class ProcessTimer {
    private Date startTime = null;
    private Date stopTime = null;

    public ProcessTimer() {
        start();
    }

    public void start() {
        this.startTime = new Date();
    }

    public void stop() {
        this.stopTime = new Date();
    }

    public double milliSeconds() {
        stop();
        return (this.stopTime.getTime() - this.startTime.getTime());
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

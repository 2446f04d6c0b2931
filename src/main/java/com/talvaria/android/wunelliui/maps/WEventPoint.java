/*
 * A route point that also carries a limit, an actual value and a metric flag, all fixed at
 * construction; WMapMarkerFactory hands only points of this type to its speeding and braking
 * hooks.
 */
package com.talvaria.android.wunelliui.maps;

public class WEventPoint extends WRoutePoint {
    private double limit;
    private double actual;
    private boolean metric;

    public WEventPoint(long time, double latitude, double longitude, double limit, double actual, boolean metric) {
        super(time, latitude, longitude);
        this.limit = limit;
        this.actual = actual;
        this.metric = metric;
    }

    public double getLimit() {
        return limit;
    }

    public double getActual() {
        return actual;
    }

    public boolean getMetric() {
        return metric;
    }
}

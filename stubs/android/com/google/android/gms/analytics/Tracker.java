// Stand-in for Play Services analytics' Tracker: made from a tracker config resource; sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    public final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}

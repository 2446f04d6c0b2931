/*
 * Alternates a listener between onStart and onStop on a Handler: startRunnable calls onStart and
 * schedules stopRunnable after startInterval, which calls onStop and schedules startRunnable after
 * stopInterval. Both check the shared stopped flag under the instance lock, so after stop() the
 * next pending step returns without calling the listener or rescheduling.
 */
package com.talvaria.android.wunelliutilities;

import android.os.Handler;

public class Toggler {

    public interface TogglerListener {
        public void onStart();
        public void onStop();
    }

    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper and every
     * callback runs on that thread.
     */
    private Handler handler = new Handler();
    private Boolean stopped = false;
    private long startInterval, stopInterval;
    private TogglerListener listener;

    public Toggler(long startInterval, long stopInterval, TogglerListener listener) {
        this.startInterval = startInterval;
        this.stopInterval = stopInterval;
        this.listener = listener;
    }

    public void start() {
        handler.post(startRunnable);
    }

    public synchronized  void stop() {
        // Nothing sets stopped back to false afterwards, so a stopped Toggler ignores later
        // start() calls.
        stopped = true;
        handler.removeCallbacks(null);
    }

    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (Toggler.this) {
                if (stopped)
                    return;

                stopped = false;
                listener.onStart();
                handler.postDelayed(stopRunnable, startInterval);
            }
        }
    };

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (Toggler.this) {
                if (stopped)
                    return;

                stopped = false;
                listener.onStop();
                handler.postDelayed(startRunnable, stopInterval);
            }
        }
    };
}

/*
 * Throttles a Runnable so it runs at most once per interval, dropping calls that arrive too soon
 * rather than delaying them.
 */
package com.talvaria.android.wunelliutilities;

/* Runs a task at most once per minimum interval (given in seconds) */
public class TimedIntervalExecutor implements Runnable {

    private final long minIntervalMillis;
    /**
     * Holds the earliest time the next run is allowed, not the time of the last run; 0 lets the
     * first call through.
     */
    private long lastExecutionTime = 0;
    private final Runnable task;

    public TimedIntervalExecutor(int minExecutionIntervalSecs){
        this(minExecutionIntervalSecs, null);
    }

    public TimedIntervalExecutor(int minExecutionIntervalSecs, Runnable task){
        this.minIntervalMillis = minExecutionIntervalSecs * 1000;
        this.task = task;
    }

    public void run(Runnable runnable){
        // With a 5 s interval, a run at 1000 ms sets the gate to 6000 ms, so a call at 5999 ms is
        // dropped.
        if(runnable != null && System.currentTimeMillis() >= lastExecutionTime) {
            lastExecutionTime = System.currentTimeMillis() + minIntervalMillis;
            runnable.run();
        }
    }

    /**
     * With the single-argument constructor task is null, so this does nothing; call run(Runnable)
     * instead.
     */
    public void run(){ run(task); }
}

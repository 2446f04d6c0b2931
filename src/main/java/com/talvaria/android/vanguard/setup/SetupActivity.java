/*
 * Abstract splash activity that subclasses complete by implementing SetupObserver; startSetup runs
 * Setup with this activity as context, observer and fragment-manager source.
 * launchActivityAfterTimeout keeps the splash visible at least splashTimeout milliseconds after
 * onCreate before starting the given intent and finishing. A delayed launch is dropped in onStop
 * and scheduled again from onRestart.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

public abstract class SetupActivity extends FragmentActivity implements SetupObserver
{
    private long startTime;
    /**
     * Minimum splash time in milliseconds, measured from onCreate.
     */
    private long splashTimeout = 3000;
    private Handler handler = new Handler();
    private boolean stopped = false;
    private Intent pendingLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.startTime = System.currentTimeMillis();
    }

    protected void startSetup()
    {
        Setup setup = new Setup(this, this, this.getSupportFragmentManager());
        setup.begin();
    }

    public long getSplashTimeout()
    {
        return this.splashTimeout;
    }

    public void setSplashTimeout(long timeout)
    {
        this.splashTimeout = timeout;
    }

    protected void launchActivityAfterTimeout(final Intent intent)
    {

        // determine the length of time we've been working
        long duration = System.currentTimeMillis() - startTime;

        final long timeout = this.getSplashTimeout();
        if (duration >= timeout)
        {
            this.startActivity(intent);
            this.finish();
        } else
        {
            // start the main activity in bit
            pendingLaunch = intent;
            this.handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Once stopped, the activity neither starts the intent nor finishes, so
                    // onRestart can launch it when the user returns.
                    if (!stopped)
                    {
                        startActivity(intent);
                        finish();
                    }
                }
            }, Math.max(timeout - duration, 0));
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.stopped = true;
        // Drops any pending delayed launch; onRestart launches it again.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        this.stopped = false;
        if (pendingLaunch != null)
        {
            // startTime still dates from onCreate, so once the minimum has passed the launch
            // happens immediately.
            launchActivityAfterTimeout(pendingLaunch);
        }
    }
}

/*
 * Tunable settings read by Setup and TaskFactory: whether the version-check and badge steps run,
 * and the slow and timeout timer delays. The getters are protected, so only this package reads
 * them.
 */
package com.talvaria.android.vanguard.setup;

/**
 * Options for the {@link Setup} task.
 */
public class SetupOptions
{
    private boolean checkVersion = true;
    private boolean updateBadges = true;
    /**
     * Delays in milliseconds, counted again from zero whenever Setup resets its timers on a retry.
     */
    private long timeoutSlow = 3000;
    private long timeout = 15000;

    /**
     * Construct a SetupOptions
     */
    public SetupOptions()
    {
    }

	/*--------------- METHODS --------------*/

    public void setCheckVersion(boolean check)
    {
        this.checkVersion = check;
    }

    protected boolean shouldCheckVersion()
    {
        return this.checkVersion;
    }

    public void setUpdateBadges(boolean updateBadges)
    {
        this.updateBadges = updateBadges;
    }

    protected boolean shouldUpdateBadges()
    {
        return this.updateBadges;
    }

    public void setTimeoutSlow(long time)
    {
        this.timeoutSlow = time;
    }

    protected long getTimeoutSlow()
    {
        return this.timeoutSlow;
    }

    public void setTimeout(long time)
    {
        this.timeout = time;
    }

    protected long getTimeout()
    {
        return this.timeout;
    }

}

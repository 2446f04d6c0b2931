/*
 * Base for setup steps: a parameterless AsyncTask yielding a Result, started by the task loop.
 */
package com.talvaria.android.vanguard.setup;

import android.os.AsyncTask;

abstract class SetupTask extends AsyncTask<Void, Void, Result>
{

    public void start()
    {
        super.execute();
    }

    public abstract String getTaskName();

}

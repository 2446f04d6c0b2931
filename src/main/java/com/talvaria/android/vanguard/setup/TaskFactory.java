/*
 * Decides which setup step follows another purely from the finished task's class. The ok path runs
 * the internet check (first run only), Play Services, settings update, logger, optional version
 * check, device name and push settings. Initial or subsequent settings follow, then user update,
 * optional badges and alarms, after which null ends the chain. Both first-run decisions read the
 * flag fresh at call time.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.talvaria.android.vanguard.settings.SettingsUtils;

class TaskFactory
{

    public TaskFactory()
    {
    }

    public SetupTask createInitialTask(Context context, TaskListener listener, FragmentManager fragmentManager)
    {

        // for firstrun, we need to check for Internet connection. Otherwise, check for GMS
        SetupTask task;
        // First run adds the internet check in front of the Play Services step.
        if (SettingsUtils.getIsFirstRun(context))
        {
            task = new InternetCheckTask(context, fragmentManager, listener);
        } else
        {
            task = new PlayServicesTask(context, listener);
        }

        return task;
    }

    public SetupTask createNextTask(Context context, SetupTask previousTask, TaskListener listener, FragmentManager fragmentManager, SetupOptions options)
    {
        SetupTask nextTask = null;
        if (previousTask instanceof InternetCheckTask)
        {
            nextTask = new PlayServicesTask(context, listener);
        } else if (previousTask instanceof PlayServicesTask)
        {
            nextTask = new UpdateSettingsTask(context, fragmentManager, listener);
        } else if (previousTask instanceof UpdateSettingsTask)
        {
            nextTask = new SetLoggerTask(context, listener);
        } else if (previousTask instanceof SetLoggerTask)
        {

            // With checkVersion off, the version step is skipped and the device name step follows
            // the logger directly.
            if (options.shouldCheckVersion())
            {
                nextTask = new AppUpdateTask(context, fragmentManager, listener);
            } else
            {
                nextTask = new SetDeviceNameTask(context, listener);
            }

        } else if (previousTask instanceof AppUpdateTask)
        {
            nextTask = new SetDeviceNameTask(context, listener);
        } else if (previousTask instanceof SetDeviceNameTask)
        {
            nextTask = new UpdatePushSettingsTask(context, listener);
        } else if (previousTask instanceof UpdatePushSettingsTask)
        {
            nextTask = SettingsUtils.getIsFirstRun(context) ?
                    new SetInitialSettingsTask(context, listener) :
                    new SetSubsequentSettingsTask(context, listener);
        } else if (previousTask instanceof SetInitialSettingsTask)
        {
        } else if (previousTask instanceof SetSubsequentSettingsTask)
        {
            nextTask = new UpdateUserTask(context, fragmentManager, listener);
        } else if (previousTask instanceof UpdateUserTask)
        {

            // Badges run only when enabled; either way alarms are the final step.
            if (options.shouldUpdateBadges())
            {
                nextTask = new UpdateBadgesTask(context, listener);
            } else
            {
                nextTask = new AlarmTask(context, listener);
            }

        } else if (previousTask instanceof UpdateBadgesTask)
        {
            nextTask = new AlarmTask(context, listener);
        } else if (previousTask instanceof AlarmTask)
        {
            nextTask = null;
        }

        // A task type not listed above also yields null, which Setup treats as the end of the
        // chain.
        return nextTask;
    }

    public SetupTask createRetryTask(Context context, SetupTask previousTask, TaskListener listener, FragmentManager fragmentManager)
    {
        // Retries build a fresh instance because an AsyncTask can be executed only once.
        return (previousTask instanceof InternetCheckTask ?
                new InternetCheckTask(context, fragmentManager, listener) :
                null);
    }
}

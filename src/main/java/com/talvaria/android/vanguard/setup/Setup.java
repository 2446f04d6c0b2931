/*
 * Runs the app's launch sequence as a chain of SetupTask steps. begin starts the slow and timeout
 * timers, asks TaskFactory for the first step and starts a background thread whose TaskLoop starts
 * the current task and waits on taskLock. Each step's result reaches ResultHandler, which picks
 * the next step and calls advanceTask to swap currentTask and wake the loop; a null task ends the
 * loop. When the chain runs out, the observer is told which activity to launch. Terminate, the
 * internet prompt and the settings-failure dialog cancel the timers and report through the same
 * observer.
 */
package com.talvaria.android.vanguard.setup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.appupdate.AppUpdateManager;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Setup
{

    public static final String DEBUG_TAG = "Setup";
    /**
     * Static, so each constructor overwrites it for every instance; it only gates the loop's Log.d
     * output.
     */
    private static boolean debug = false;

    private TaskFactory taskFactory;
    private ResultHandler resultHandler;
    /**
     * Null means nothing left to run; changed only by begin and advanceTask, and read by the loop
     * thread.
     */
    private SetupTask currentTask;
    private Context context;
    private FragmentManager fragmentManager;
    private SetupObserver observer;
    private SetupOptions options;

    private final Object taskLock = new Object(); // synchronize lock for background thread

    /**
     * All three are nulled by cancelTimers, so null means no timers are pending.
     */
    private Timer timer;
    private TimerTask slowTimerTask;
    private TimerTask timeoutTimerTask;

    public Setup(Context context, SetupObserver observer, FragmentManager fragmentManager)
    {
        this.context = context;
        this.observer = observer;
        this.fragmentManager = fragmentManager;
        this.taskFactory = new TaskFactory();
        this.resultHandler = new ResultHandler();
        this.options = new SetupOptions();

        debug = SystemUtils.isUsingDebugKey(context);
    }

    public SetupOptions getOptions()
    {
        return this.options;
    }

    /**
     * Begins the launch process
     */
    public void begin()
    {

        String appVersion = AppUpdateManager.getCurrentAppVersion(this.context);
        ExternalLogger.i(context, DEBUG_TAG, String.format("Launching v %s", appVersion));

        // Timers start before the first task, so their delays cover the whole sequence until
        // cancelled or reset.
        this.startTimers();
        this.observer.onSetupBegun();
        // First run starts with the internet check; later launches start with the Play Services
        // check.
        this.currentTask = this.taskFactory.createInitialTask(this.context, this.resultHandler, this.fragmentManager);
        this.startTaskLoop();
    }

    private void startTaskLoop()
    {
        // The loop blocks in wait between tasks, so it runs on its own thread instead of the
        // caller's.
        final Thread loopThread = new Thread(new TaskLoop());
        loopThread.start();
    }

    private void advanceTask(SetupTask task)
    {
        // currentTask is replaced before notifyAll, so the woken loop sees the new task; null
        // makes it leave its while loop.
        this.currentTask = task;
        synchronized (this.taskLock)
        {
            this.taskLock.notifyAll();
        }
    }

    private void completeSetup()
    {

        ExternalLogger.v(context, DEBUG_TAG, "Complete Setup");
        // Cancels timers first so neither the slow nor the timeout callback fires after the launch
        // decision.
        this.cancelTimers();

        // determine whether or not the user is registered
        int userId = UserUtils.getActiveUserId(context);

        // open registration activity if we have no user
        // otherwise launch the main app
        if (userId != -1)
        {
            // Only reached with an active user; a valid recording takes precedence over the main
            // screen.
            if (ServiceRecordJourney.isValidRecording())
            {
                this.observer.onLaunchRecordingActivity();
            }
            else
            {
                this.observer.onLaunchMainActivity();
            }
        } else
        {
            this.observer.onLaunchRegistrationActivity();
        }
    }

    /**
     * Only runs after SetInitialSettingsTask; the loop is still waiting on that task, so these
     * callbacks decide the next step themselves. Both success paths jump straight to AlarmTask,
     * whose ok result then ends the chain through the factory.
     */
    private void registerDevice()
    {

        new AsyncTaskUpdateDevice(this.context, new AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener()
        {

            @Override
            public void onDeviceCreated(String body)
            {

                // move on to the next step
                advanceTask(new AlarmTask(context, resultHandler));
            }

            @Override
            public void onDeviceCreationFailed(int httpStatus, String httpMessage)
            {

                // Example: a 401 with no active user is logged and treated as success, while a 401
                // with a user, or any other status such as 500, ends setup through the failure
                // dialog.
                if (httpStatus == 401 &&
                        UserUtils.getActiveUser(context) == null)
                {

                    // If we get UNAUTHORIZED and don't have an active user (during login or registration)
                    // then we will ignore this failure and move ahead.
                    String message = String.format(
                            "UNAUTHORIZED request - Skipping error since we have no active user at the moment. Server %1$s - message: %2$s.",
                            SettingsUtils.getServiceBaseUrl(context),
                            httpMessage
                    );
                    ExternalLogger.i(context, DEBUG_TAG, message);
                    advanceTask(new AlarmTask(context, resultHandler));

                } else
                {

                    ExternalLogger.w(context, DEBUG_TAG,
                            String.format("Error registering device with server at %1$s - message: %2$s", SettingsUtils.getServiceBaseUrl(context), httpMessage));

                    // terminate the task
                    advanceTask(null);

                    // show dialog and finish
                    showSettingsFailDialog();
                }
            }
        }).execute();
    }

    private void showSettingsFailDialog()
    {
        ExternalLogger.v(context, DEBUG_TAG, "Show 'no settings' dialog");
        // Timers are cancelled so the timeout callback cannot fire while the dialog is up.
        cancelTimers();
        WDialogAlert dialog = WDialogAlert.newInstance(
                "alert_settings_fail",
                context.getString(R.string.dialogalert_settingsfetchfail_title),
                context.getString(R.string.dialogalert_settingsfetchfail_message),
                true
        );
        // Closing the dialog by any route terminates setup; the boolean argument is not consulted.
        dialog.setListener(new WDialogAlert.IAlertDialogListener()
        {
            @Override
            public void onAlertDialogClosed(String tag, boolean ignore)
            {
                observer.onSetupTerminate();
            }
        });
        dialog.show(this.fragmentManager, "alert_settings_fail");
    }

    /**
     * Restart the timers
     */
    private void resetTimers()
    {
        this.cancelTimers();
        this.startTimers();
    }

    /**
     * Schedule the slow and timeout timers
     */
    private void startTimers()
    {
        ExternalLogger.v(context, DEBUG_TAG, "Start timers");

        // A fresh Timer each time, since startTimers also runs from resetTimers after cancelTimers
        // has cancelled the previous one, and a cancelled Timer cannot schedule again.
        Timer timer = new Timer();
        this.timer = timer;
        this.slowTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                ExternalLogger.v(context, DEBUG_TAG, "slow setup...");
                // Runs on the Timer's own thread, unlike the timeout callback below, which is
                // posted to the main looper.
                observer.onSetupSlow();
            }
        };
        // Both delays are in milliseconds from this call: with the defaults the slow notice comes
        // at 3000 ms and the timeout at 15000 ms.
        timer.schedule(this.slowTimerTask, this.options.getTimeoutSlow());

        this.timeoutTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                ExternalLogger.v(context, DEBUG_TAG, "setup timed out");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onSetupTimeout();
                    }
                });
            }
        };
        timer.schedule(this.timeoutTimerTask, this.options.getTimeout());
    }

    /**
     * Cancels the slow and timeout timers.
     */
    private void cancelTimers()
    {
        ExternalLogger.v(context, DEBUG_TAG, "Cancel timers");

        // Each reference is cleared after cancelling, so repeated calls from the several end paths
        // are harmless.
        if (this.slowTimerTask != null)
        {
            this.slowTimerTask.cancel();
            this.slowTimerTask = null;
        }
        if (this.timeoutTimerTask != null)
        {
            this.timeoutTimerTask.cancel();
            this.timeoutTimerTask = null;
        }
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Show an alert dialog requesting an Internet connection
     */
    private void showNoInternetDialog(final SetupTask task, final TaskListener listener)
    {
        ExternalLogger.v(context, DEBUG_TAG, "Show no Internet Connection dialog");

        WDialogConfirm dialog = WDialogConfirm.newInstance("no_internet",
                context.getString(R.string.dialogalert_noconnection_title),
                context.getString(R.string.dialogalert_noconnection_firstrun_message),
                context.getString(R.string.dialogalert_noconnection_firstrun_retry),
                context.getString(R.string.dialogalert_noconnection_firstrun_finish));
        dialog.setListener(new WDialogConfirm.IConfirmDialogListener()
        {
            @Override
            public void onConfirmDialogClosed(String tag, boolean choice)
            {

                // The retry or terminate answer is fed back into the listener as if the task
                // itself had returned it, so normal result handling resumes; other tags are
                // ignored.
                if (tag != null && tag.equals("no_internet"))
                {
                    if (choice)
                    {
                        ExternalLogger.v(context, DEBUG_TAG, "No Internet connection: User requested retry");
                        // Retry restarts the timers and, when the task is an InternetCheckTask,
                        // runs a fresh copy of it.
                        listener.onTaskResult(task, Result.retry());
                    } else
                    {
                        ExternalLogger.v(context, DEBUG_TAG, "No Internet connection: user requested exit setup");
                        listener.onTaskResult(task, Result.terminate());
                    }
                }
            }
        });
        dialog.show(this.fragmentManager, "no_internet");
    }

    /**
     * The order of checks matters: terminate, internet-required and retry are handled for any
     * task. After them, a SetInitialSettingsTask result goes to device registration even when not
     * ok, and only then does the factory choose.
     */
    private class ResultHandler implements TaskListener
    {

        public ResultHandler()
        {
        }

        @Override
        public void onTaskResult(SetupTask task, Result result)
        {

            SetupTask nextTask = null;

            // first look at non-ok result status
            if (result.isTerminate())
            {
                ExternalLogger.v(context, DEBUG_TAG, "Terminate requested");
                cancelTimers();
                advanceTask(null);
                observer.onSetupTerminate();
            } else if (result.isInternetRequired())
            {
                ExternalLogger.v(context, DEBUG_TAG, "Internet connection is required");
                cancelTimers();
                // The loop keeps waiting on the same task while the dialog is open; the user's
                // answer re-enters this method.
                showNoInternetDialog(task, this);
            } else if (result.isRetry())
            {
                // start timers over
                resetTimers();

                // ask the factory to create a retry task
                nextTask = taskFactory.createRetryTask(context, task, this, fragmentManager);

                // perform the new task; a null task ends the task loop
                advanceTask(nextTask);
            }

            // Finally, unhandled results in ok status. These are edge cases that
            // make it clearer and easier to handle special cases here
            else if (task instanceof SetInitialSettingsTask)
            {
                // The loop is not advanced here; registerDevice's callbacks do it once the server
                // answers.
                registerDevice();
            } else
            {

                // create the appropriate next task using the factory
                // only when the task returned 'ok'
                if (result.isOk())
                {
                    // Any status not handled above, such as ERROR, skips the factory and leaves
                    // nextTask null.
                    nextTask = taskFactory.createNextTask(context, task, this, fragmentManager, options);
                }

                // set the task to either the next one or null (in which case we complete the process)
                advanceTask(nextTask);

                // if the factory returned null and we're not doing a retry, then
                // the setup is complete.
                if (nextTask == null)
                {
                    ExternalLogger.v(context, DEBUG_TAG, "Complete setup from task: " + task.getTaskName());
                    // Example: PlayServicesTask returning error reaches here with nextTask null,
                    // so setup completes and the observer is sent to an activity.
                    completeSetup();
                }
            }

        }

    }

    private final class TaskLoop implements Runnable
    {
        @Override
        public void run()
        {

            if (debug)
            {
                Log.d(DEBUG_TAG, "start async task loop");
            }
            // Each pass runs the task advanceTask last set; a null task ends the thread.
            while (currentTask != null)
            {
                if (debug)
                {
                    Log.d(DEBUG_TAG, String.format("execute task: %s", currentTask.getTaskName()));
                }
                SetupTask started = currentTask;
                // start calls AsyncTask.execute, so the task's work runs on AsyncTask's threads
                // while this thread only waits.
                started.start();
                if (debug)
                {
                    Log.d(DEBUG_TAG, "wait...");
                }
                // Waits only while the started task is current, so a task that finishes before
                // the wait begins is not missed. An interrupt ends the wait early.
                try
                {
                    synchronized (taskLock)
                    {
                        while (currentTask == started)
                            taskLock.wait();
                    }
                }
                catch (InterruptedException e)
                {
                }
                if (debug)
                {
                    Log.d(DEBUG_TAG, "wait lock unlocked");
                }
            } // end while
            if (debug)
            {
                Log.d(DEBUG_TAG, "OK no more tasks");
            }
        } // end run
    } // end TaskLoop
}

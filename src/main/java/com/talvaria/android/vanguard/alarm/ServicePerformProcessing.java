/*
 * Runs a chain of background services in a fixed order: log upload when logging is on, then
 * journey sync, user sync and bulk processing. Each handled start registers a local broadcast
 * receiver and launches the first step, and each completion broadcast makes the receiver start the
 * next step. The wake lock from OnAlarmReceiver is held until bulk processing reports completion
 * or cancellation. At that point the receiver releases the lock, unregisters itself and stops the
 * service.
 */
package com.talvaria.android.vanguard.alarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.journeys.ServiceSyncJourneys;
import com.talvaria.android.vanguard.logging.ServiceSendLogs;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.ServiceSyncUser;
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class ServicePerformProcessing extends Service {
    private ProcessingHandler handler;
    private Looper looper;
    /**
     * Intent of the most recent start, whose wake lock is released when the chain finishes. It is
     * null after a START_STICKY restart.
     */
    private Intent startIntent;

    /**
     * Each recognised action starts the service for the next step, so a step starts only after the
     * previous one broadcasts its completion.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("sendlogs_complete")) {
                ExternalLogger.v(ServicePerformProcessing.this, TAG, "Logs uploaded. Starting ServiceSyncJourneys");
                Intent i = new Intent(ServicePerformProcessing.this, ServiceSyncJourneys.class);
                startService(i);
            }else if (action.equals("journeys_syncd_broadcast")) {
                ExternalLogger.v(ServicePerformProcessing.this, TAG, "Journeys synced. Starting ServiceSyncUser");
                Intent i = new Intent(ServicePerformProcessing.this, ServiceSyncUser.class);
                startService(i);
            } else if (action.equals("user_syncd_broadcast")) {
                ExternalLogger.v(ServicePerformProcessing.this, TAG, "User synced. Starting ServiceBulkProcess");

                Intent i = new Intent(ServicePerformProcessing.this, ServiceBulkProcess.class);
                i.putExtra("triggersource", "ServicePerformProcessing");
                startService(i);
            } else if (action.equalsIgnoreCase("bulkprocess_complete")
                        || action.equalsIgnoreCase("bulkprocess_cancelled")){
                ExternalLogger.v(ServicePerformProcessing.this, TAG, "BulkProcessing complete");
                ExternalLogger.i(ServicePerformProcessing.this, TAG, "Processing complete, releasing wakelock");
                if (startIntent != null) {
                    OnAlarmReceiver.completeWakefulIntent(startIntent);
                }
                // The next alarm registers a new receiver; this one must not run a second chain.
                LocalBroadcastManager.getInstance(ServicePerformProcessing.this).unregisterReceiver(this);
                // stopSelf without a start id stops the service regardless of any starts still
                // queued.
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new ProcessingHandler(looper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the background thread, and any starts still queued are
        // discarded.
        looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the latest start intent is kept, and that is the one used to release the wake lock.
        // The wake lock of an earlier start intent is released here.
        if (startIntent != null) {
            OnAlarmReceiver.completeWakefulIntent(startIntent);
        }
        startIntent = intent;
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        // The message carries only the start id, which the handler does not read. The intent is
        // kept in startIntent instead.
        handler.sendMessage(msg);

        return START_STICKY;
    }

    private final class ProcessingHandler extends Handler {
        public ProcessingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Registration happens on each handled start, before the first step is launched, so
            // the receiver is listening before any completion broadcast can arrive.
            IntentFilter filter = new IntentFilter();
            filter.addAction("sendlogs_complete");
            filter.addAction("journeys_syncd_broadcast");
            filter.addAction("user_syncd_broadcast");
            filter.addAction("bulkprocess_complete");
            filter.addAction("bulkprocess_cancelled");

            LocalBroadcastManager.getInstance(ServicePerformProcessing.this).registerReceiver(receiver, filter);

            sendLogsOrSyncJourneys();
        }
    }

    private void sendLogsOrSyncJourneys(){
        // A level above zero uploads the logs first, and the chain continues from
        // sendlogs_complete. Zero or below deletes the local log and goes straight to journey
        // sync.
        int logLevel = SettingsUtils.getLoggingLevel(this);

        if(logLevel > 0){
            ExternalLogger.d(this, TAG,String.format("Logging level is %d, starting ServiceSendLogs", logLevel));

            Intent i = new Intent(this, ServiceSendLogs.class);
            // The upload comment names this service and the level, for example
            // "ServicePerformProcessing LogLevel3" for level 3.
            i.putExtra("user_comments", "ServicePerformProcessing LogLevel" + logLevel);
            startService(i);

        } else{
            ExternalLogger.deleteLog(this);

            ExternalLogger.d(this, TAG, "No logs to upload, starting ServiceSyncJourneys");
            Intent i = new Intent(this, ServiceSyncJourneys.class);
            startService(i);
        }
    }

    /**
     * Static log tag shared by every log call here, including those in the anonymous receiver.
     */
    private static final String TAG = "ServicePerformProcessing";
}

/*
 * Runs as a foreground service that records one journey at a time. start inserts an in-progress
 * journey row, then registers for location fixes, call state and local broadcasts. Each fix then
 * adds a buffered pulse, change-only metrics, a deceleration check and an auto-stop check. stop
 * flushes the buffered pulses and writes the end time, duration, distance and stop type into the
 * same row, then broadcasts the new state and ends the service. Static volatile fields expose the
 * recording flag, journey id and latest fix to other code. Timers run on a main-looper handler,
 * and stopRecording posts onto it so that a stop requested from elsewhere runs there too.
 */
package com.talvaria.android.vanguard.journeys;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.autostart.activity.ActivityRecognitionService;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.eventalerts.EventAlertUtils;
import com.talvaria.android.vanguard.eventalerts.EventAlertUtils.eEventAlertInteractionType;
import com.talvaria.android.vanguard.eventalerts.ServiceEventAlertProcessor;
import com.talvaria.android.vanguard.metrics.LNTMetricType;
import com.talvaria.android.vanguard.metrics.MetricsUtils;
import com.talvaria.android.vanguard.notifications.NotificationHandler;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.widgets.VanguardWidgetManager;
import com.talvaria.android.wunelliutilities.BroadcastManager;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.PendingIntentToLocalBroadcast;
import com.talvaria.android.wunelliutilities.TelephonyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Records one journey from start to stop: the journey row, a pulse per location fix, calls and
 * metrics, auto-stop and deceleration event alerts. The journey id is its start time in ms.
 */
public class ServiceRecordJourney extends Service implements LocationListener {

    private static final String TAG = ServiceRecordJourney.class.getSimpleName();
    private static final String ACTION = "com.talvaria.android.vanguard.";
    private static final String ACTION_NOTIFICATION_STOP = ACTION + "recording_notification_stop";
    /**
     * Result codes sent to the ResultReceiver that came with the starting intent.
     */
    private static final int RESULT_RECORDING_STARTED = 73810;
    private static final int RESULT_AUTOSTOP_REQUIRED = 73809;
    /**
     * Standard gravity in m/s², which turns a speed change per second into g.
     */
    private static final double GRAVITY_MS2 = 9.80665;

    /**
     * Set by start and cleared in onDestroy only if it still points at this service; stopRecording
     * reads it to reach the running service.
     */
    private static volatile ServiceRecordJourney instance;
    /**
     * start sets the journey id before recording turns true, and stop clears recording before
     * resetting the id.
     */
    private static volatile boolean recording = false;
    private static volatile long currentJourneyId = -1;
    private static volatile boolean hadGPS = false;
    private static volatile Location latestLocation = null;
    // Negative (in g) while a deceleration event alert is pending, else 0.
    private static volatile double decelEventForce = 0;

    /**
     * Main-looper handler for the auto-stop and event-alert timers and for stops posted by
     * stopRecording; stop removes all of its callbacks at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Comes from the starting intent; when present it is told that recording started and is asked
     * to stop on auto-stop, instead of the service stopping itself.
     */
    private ResultReceiver resultReceiver;
    private LocationManager locationManager;
    private VanguardPhoneStateListener phoneListener;
    private MetricsUtils metrics;
    /**
     * Last value stored for each metric type, so recordMetric writes a metric only when its value
     * changes.
     */
    private final Map<LNTMetricType, String> lastMetrics = new HashMap<>();
    /**
     * Pulses held in memory until stop or an event alert writes them to the database;
     * recordSinglePulse returns the list to keep.
     */
    private ArrayList<ContentValues> pulses = new ArrayList<>();
    /**
     * Sum of the distances between consecutive fixes, in metres as Location.distanceTo returns
     * them.
     */
    private double distance;
    /**
     * GPS time of the first fix of the current slow period, or 0 when the last accurate fix was at
     * or above the auto-stop speed.
     */
    private long slowSince;
    /**
     * Set once the auto-stop request went to the result receiver; it blocks repeat requests and
     * makes a later UI stop an AUTO stop with trimmed pulses.
     */
    private boolean autoStopPending;
    /**
     * Fix at which the pending deceleration event was found; the alert's id, position and cancel
     * distance are taken from it.
     */
    private Location eventLocation;

    /**
     * Posted when a slow period begins and removed by the next fast accurate fix, so it fires
     * after the auto-stop time even if no more fixes arrive.
     */
    private final Runnable autoStopCheck = new Runnable() {
        @Override
        public void run() {
            autoStop();
        }
    };

    /**
     * Fires after the idle time when the user did not act on the alert: NO_INTERACTION with the
     * screen on, SCREEN_OFF with it off.
     */
    private final Runnable eventAlertTimeout = new Runnable() {
        @Override
        public void run() {
            sendEventAlert(isInteractive() ? eEventAlertInteractionType.NO_INTERACTION : eEventAlertInteractionType.SCREEN_OFF);
        }
    };

    /**
     * Handles the recording screen, notification and event-alert actions; registered in start and
     * unregistered in stop.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION + "recording_ui_stop":
                    // After an auto-stop request, a stop from the recording screen counts as AUTO
                    // and trims the slow tail; otherwise it is MANUAL, deleting the journey when
                    // delete_journey is true.
                    stop(autoStopPending ? VGDJourneyStopType.AUTO : VGDJourneyStopType.MANUAL, true, false,
                            intent.getBooleanExtra("delete_journey", false), autoStopPending);
                    break;
                case ACTION_NOTIFICATION_STOP:
                    // Notification stops are flagged as actioned outside the activity.
                    stop(VGDJourneyStopType.MANUAL, true, true, false, false);
                    break;
                case ACTION + "recording_notification_on_foot_stop":
                    stop(VGDJourneyStopType.AUTO, true, true, false, false);
                    break;
                case ACTION + "eventalert_cancel":
                    cancelEventAlert();
                    break;
                case ACTION + "eventalert_emergency":
                    sendEventAlert(eEventAlertInteractionType.EMERGENCY_SERVICES_CALLED);
                    break;
                case ACTION + "eventalert_callme":
                    sendEventAlert(eEventAlertInteractionType.REQUESTED_CALL);
                    break;
            }
        }
    };

    public static boolean isRecording() {
        return recording;
    }

    public static boolean isValidRecording() {
        return recording && currentJourneyId != -1;
    }

    public static long getCurrentJourneyID() {
        return currentJourneyId;
    }

    public static boolean hasHadGPS() {
        return hadGPS;
    }

    public static Location getLatestLocation() {
        return latestLocation;
    }

    public static double getDecelEventForce() {
        return decelEventForce;
    }

    /**
     * Stops the running recording, if any, on the main thread.
     */
    public static void stopRecording(Context context, final VGDJourneyStopType stopType, final boolean flushData,
                                     final boolean actionedOutsideActivity, final boolean deleteJourney, final boolean trimAutoStopPulses) {
        // Read once so the posted runnable acts on the same service even if instance changes; with
        // no running service nothing is posted.
        final ServiceRecordJourney service = instance;
        ExternalLogger.i(context, TAG, "stopRecording " + stopType + (service == null ? ": not recording" : ""));
        if (service != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.stop(stopType, flushData, actionedOutsideActivity, deleteJourney, trimAutoStopPulses);
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (recording) {
            ExternalLogger.i(this, TAG, "Already recording, start ignored");
        } else {
            // A null intent or a missing or other-typed start_type extra starts a MANUAL journey.
            Serializable type = intent == null ? null : intent.getSerializableExtra("start_type");
            resultReceiver = intent == null ? null : (ResultReceiver) intent.getParcelableExtra(AsyncServiceBase.TAG_SERVICE_RECEIVER);
            start(type instanceof VGDJourneyStartType ? (VGDJourneyStartType) type : VGDJourneyStartType.MANUAL);
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so a
        // killed recording is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends any running recording as KILLED with its data flushed; after a normal stop this
        // call returns at once, since recording is already false.
        stop(VGDJourneyStopType.KILLED, true, true, false, false);
        // Cleared only if no newer instance replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void start(VGDJourneyStartType startType) {
        ExternalLogger.i(this, TAG, "Starting recording: " + startType);
        instance = this;
        // The start time in ms becomes the journey id and fills the row's columns a and b.
        currentJourneyId = System.currentTimeMillis();
        hadGPS = false;
        latestLocation = null;
        decelEventForce = 0;
        pulses = new ArrayList<>();
        distance = 0;
        slowSince = 0;
        autoStopPending = false;
        lastMetrics.clear();
        // Metrics are written only with the V4 file format; otherwise metrics stays null and
        // recordMetric does nothing.
        metrics = SettingsUtils.getUseV4FileFormat(this) ? new MetricsUtils(this, UserUtils.getActiveUserId(this)) : null;

        ContentValues values = new ContentValues();
        values.put("a", currentJourneyId);
        values.put("b", currentJourneyId);
        values.put("c", getTimeZoneName(currentJourneyId));
        values.put("j", TableHelperJourneys.JOURNEY_STATUS_IN_PROGRESS);
        values.put("k", 0);
        values.put("q", 0);
        values.put("z", JourneyUtils.eUserRole.UNKNOWN.getValue());
        values.put("ab", startType.getValue());
        // Column ac starts at 0 and receives the stop type's value in stop.
        values.put("ac", 0);
        getContentResolver().insert(ProviderJourneys.getJourneyInsertNew(this), values);
        // recording turns true only after the journey row has been inserted.
        recording = true;

        // The same configured id serves as the foreground notification id and as the request code
        // of its pending intents.
        startForeground(SdkSettingUtil.getIntegerSetting(this, SdkSetting.RECORDING_START_SERVICE_ID), buildNotification());
        BroadcastManager.registerLocal(this, receiver, ACTION + "recording_ui_stop", ACTION_NOTIFICATION_STOP,
                ACTION + "recording_notification_on_foot_stop", ACTION + "eventalert_cancel",
                ACTION + "eventalert_emergency", ACTION + "eventalert_callme");

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(LocationUtils.getLocationCriteria(), true);
        try {
            if (provider != null) {
                // Fixes are requested every 1000 ms with a 0 m minimum distance, so a phone
                // standing still keeps sending fixes for the auto-stop check.
                locationManager.requestLocationUpdates(provider, 1000L, 0f, this);
            } else {
                ExternalLogger.i(this, TAG, "No location providers found! GPS may be disabled");
            }
        } catch (SecurityException e) {
            // Without location permission the user is warned and recording goes on without fixes,
            // so the journey ends at the clock time when stopped.
            new NotificationHandler().showWarningNoGPSNotification(this);
        }

        if (SettingsUtils.getUseCallMonitoring(this)) {
            phoneListener = new VanguardPhoneStateListener(this);
            try {
                getTelephonyManager().listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                ExternalLogger.w(this, TAG, "Call monitoring not permitted");
                // A null listener makes stop skip unlistening and saving calls, and pulses record
                // CALL_STATE_UNKNOWN.
                phoneListener = null;
            }
        }
        // ON_FOOT detection ends the journey only while activity recognition runs.
        if (RecordPulseUtils.isMonitoringOnFoot(this)) {
            startService(new Intent(this, ActivityRecognitionService.class));
        }

        VanguardWidgetManager.UpdateStartStopWidget(this, false);
        sendState(true, startType, false);
        if (resultReceiver != null) {
            // Sent last, once the row, notification and listeners are all in place.
            resultReceiver.send(RESULT_RECORDING_STARTED, null);
        }
    }

    private void stop(VGDJourneyStopType stopType, boolean flushData, boolean actionedOutsideActivity,
                      boolean deleteJourney, boolean trimAutoStopPulses) {
        // Lets onDestroy, the receiver and stopRecording all call stop; only the first call does
        // any work.
        if (!recording) {
            return;
        }
        ExternalLogger.i(this, TAG, "Stopping recording: " + stopType + (deleteJourney ? ", deleting journey" : ""));
        // A pending deceleration alert is sent before the handler is cleared, since clearing it
        // drops the alert's timeout; the interaction type follows the screen state, as on timeout.
        if (decelEventForce < 0) {
            eventAlertTimeout.run();
        }
        // Removes the auto-stop check, the alert timeout and any stop still queued by
        // stopRecording.
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(this);
        BroadcastManager.unregisterLocal(this, receiver);
        if (phoneListener != null) {
            getTelephonyManager().listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        // Without flushData the buffered pulses are dropped.
        if (flushData) {
            RecordPulseUtils.bulkInsertPulsesSynchronous(this, pulses);
            if (metrics != null) {
                metrics.insertRemainingPulses(currentJourneyId);
            }
        }
        pulses = new ArrayList<>();

        if (deleteJourney) {
            JourneyUtils.deleteJourney(this, currentJourneyId);
        } else {
            if (trimAutoStopPulses) {
                RecordPulseUtils.deletePulsesFromEndOfJourney(this, currentJourneyId);
            }
            if (phoneListener != null) {
                phoneListener.saveCalls(currentJourneyId);
            }
            // A journey ends at its last fix, a trimmed one where the auto-stop period began.
            long end = trimAutoStopPulses && slowSince > 0 ? slowSince
                    : latestLocation != null ? latestLocation.getTime() : System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("e", end);
            values.put("f", getTimeZoneName(end));
            // Whole seconds, truncated: an end 125900 ms after the start stores 125.
            values.put("h", (end - currentJourneyId) / 1000);
            values.put("i", distance);
            values.put("ac", stopType.getValue());
            // The journey is addressed by appending its id to the provider's by-id URI.
            getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(this) + "/" + currentJourneyId), values, null, null);
        }

        // The recorder reports recording, and its journey id, until the stop is broadcast: receivers
        // compute the journey's duration, and the recording screen stays open for its end-of-journey
        // alert unless the stop came from outside it.
        sendState(false, stopType, actionedOutsideActivity);
        recording = false;
        currentJourneyId = -1;
        hadGPS = false;
        latestLocation = null;
        phoneListener = null;
        metrics = null;
        resultReceiver = null;

        // The widget shows start again, the notification goes, auto-start is refreshed and bulk
        // processing of the stored data starts; stopSelf then triggers onDestroy, whose stop call
        // returns early.
        VanguardWidgetManager.UpdateStartStopWidget(this, true);
        stopForeground(true);
        AutoStartUtils.refreshAutoStart(this);
        startService(new Intent(this, ServiceBulkProcess.class));
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive after stop, and null fixes, are ignored.
        if (!recording || location == null) {
            return;
        }
        // The previous fix is kept for the distance step and the deceleration check.
        Location previous = latestLocation;
        latestLocation = location;
        hadGPS = true;
        if (previous != null) {
            distance += location.distanceTo(previous);
        }

        // Screen state is read once per fix and used for the pulse, the metric and the running-app
        // lookup.
        boolean interactive = isInteractive();
        int callState = phoneListener != null ? phoneListener.getCurrentCallState() : VanguardPhoneStateListener.CALL_STATE_UNKNOWN;
        int accessory = TelephonyUtils.GetHeadsetState(this);
        String runningApp = getRunningApp(interactive);
        // The pulse is stamped with the fix's GPS time rather than the device clock.
        pulses = RecordPulseUtils.recordSinglePulse(this, pulses, location, currentJourneyId, callState, accessory, 0, 0,
                location.getTime(), SettingsUtils.getUseBatteryMonitoring(this), interactive ? 1 : 0, runningApp);
        // Each metric is stored only when its value changes; see recordMetric.
        recordMetric(LNTMetricType.SCREEN_STATE, interactive ? "1" : "0", location.getTime());
        recordMetric(LNTMetricType.CALL_STATE, String.valueOf(callState), location.getTime());
        recordMetric(LNTMetricType.AUDIO_ROUTE, String.valueOf(accessory), location.getTime());
        recordMetric(LNTMetricType.CURRENT_APP, runningApp, location.getTime());

        // Runs before the location broadcast so receivers can already read a newly found
        // decelEventForce.
        checkDeceleration(previous, location);
        BroadcastManager.sendLocal(this, new Intent(ACTION + "recording_location_changed"));
        // Runs last because it may stop the recording, which resets the state the earlier steps
        // read.
        checkAutoStop(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Auto-stop follows once fixes accurate enough have stayed below the auto-stop speed for the
     * auto-stop time.
     */
    private void checkAutoStop(Location location) {
        // Fixes less accurate than the minimum neither start nor end a slow period; fixes with no
        // accuracy value are accepted.
        if (location.hasAccuracy() && location.getAccuracy() > SettingsUtils.getAutostopMinAccuracy(this)) {
            return;
        }
        // A setting of 180 s gives 180000 ms.
        long autoStopMillis = SettingsUtils.getAutostopTimeSeconds(this) * 1000L;
        // A fast fix ends the slow period and cancels its timer.
        if (location.getSpeed() >= SettingsUtils.getAutostopSpeedMS(this)) {
            slowSince = 0;
            handler.removeCallbacks(autoStopCheck);
        } else if (slowSince == 0) {
            // The first slow fix starts the period and arms the timer, which fires even if no
            // further fixes come.
            slowSince = location.getTime();
            handler.postDelayed(autoStopCheck, autoStopMillis);
        } else if (location.getTime() - slowSince >= autoStopMillis) {
            // While fixes keep coming, the first slow fix at least the auto-stop time after the
            // period began stops directly: with 180 s and slowSince T, a slow fix at T + 180000
            // triggers it.
            autoStop();
        }
    }

    /**
     * A recording screen is asked to stop (it skips its snooze dialog); without one the journey
     * stops here.
     */
    private void autoStop() {
        // Guards against both the timer and a late fix firing, and against a second request while
        // the screen handles the first.
        if (!recording || autoStopPending) {
            return;
        }
        ExternalLogger.i(this, TAG, "Auto stop required");
        if (resultReceiver != null) {
            // The screen then sends recording_ui_stop, which the receiver turns into an AUTO stop
            // with trimmed pulses.
            autoStopPending = true;
            resultReceiver.send(RESULT_AUTOSTOP_REQUIRED, null);
        } else {
            // Without a receiver the service stops itself, flushing data, flagging it as outside
            // the activity and trimming the slow tail.
            stop(VGDJourneyStopType.AUTO, true, true, false, true);
        }
    }

    /**
     * The deceleration between two fixes, in g from their GPS speeds, raises an alert at the
     * crash-event threshold (0 = off). Moving on past the cancel distance cancels it.
     */
    private void checkDeceleration(Location previous, Location location) {
        // While an alert is pending no new event is detected; a cancel distance of 0 turns
        // cancelling by distance off.
        if (decelEventForce < 0) {
            int cancelDistance = SettingsUtils.getDecelEventDistance(this);
            if (cancelDistance > 0 && location.distanceTo(eventLocation) > cancelDistance) {
                cancelEventAlert();
            }
            return;
        }
        double threshold = SettingsUtils.getDecelEventThreshold(this);
        // Needs a previous fix, speeds on both fixes and a strictly later time, which also keeps
        // the division below from using zero or negative seconds.
        if (threshold <= 0 || previous == null || !previous.hasSpeed() || !location.hasSpeed()
                || location.getTime() <= previous.getTime()) {
            return;
        }
        double seconds = (location.getTime() - previous.getTime()) / 1000.0;
        // Speeds of 20 m/s then 5 m/s one second apart give (5 - 20) / 1 / 9.80665 ≈ -1.53 g, an
        // event for any threshold up to 1.53.
        double force = (location.getSpeed() - previous.getSpeed()) / seconds / GRAVITY_MS2;
        if (force <= -threshold) {
            ExternalLogger.i(this, TAG, "Deceleration event detected: " + force + "g");
            // Stored as a negative value, which marks the alert as pending.
            decelEventForce = force;
            eventLocation = location;
            BroadcastManager.sendLocal(this, new Intent(ACTION + "eventalert_detected"));
            // Idle time is in seconds; if the user does not act in time, eventAlertTimeout sends
            // the alert.
            handler.postDelayed(eventAlertTimeout, SettingsUtils.getDecelEventIdleTime(this) * 1000L);
        }
    }

    /**
     * Removes the timeout and clears the pending state, then tells the alert screen.
     */
    private void cancelEventAlert() {
        handler.removeCallbacks(eventAlertTimeout);
        decelEventForce = 0;
        BroadcastManager.sendLocal(this, new Intent(ACTION + "eventalert_cancelled"));
    }

    private void sendEventAlert(eEventAlertInteractionType interaction) {
        // Only a pending alert is sent, so the timeout, a screen action and stop cannot send it
        // twice.
        if (decelEventForce >= 0) {
            return;
        }
        handler.removeCallbacks(eventAlertTimeout);
        // The alert's GPS data is read from the stored pulses around the event.
        RecordPulseUtils.bulkInsertPulsesSynchronous(this, pulses);
        pulses = new ArrayList<>();
        // The event fix's GPS time is both the alert id and the time around which GPS data is
        // gathered.
        long alertId = eventLocation.getTime();
        // The alert is marked ready and handed to the processor only if both the alert and its GPS
        // data were stored; the force is stored as a positive number of g.
        if (EventAlertUtils.createEventAlert(this, alertId, currentJourneyId, eventLocation.getLatitude(), eventLocation.getLongitude(),
                EventAlertUtils.eEventAlertType.EVENTALERT_TYPE_DECELERATION, interaction,
                String.valueOf(SettingsUtils.getDecelEventThreshold(this)), Math.abs(decelEventForce))
                && EventAlertUtils.addEventAlertGPSData(this, alertId, currentJourneyId, alertId)) {
            EventAlertUtils.updateEventAlertStatus(this, alertId, EventAlertUtils.EVENTALERT_READY);
            startService(new Intent(this, ServiceEventAlertProcessor.class));
        }
        // The pending state clears and eventalert_sending goes out whether or not storing
        // succeeded.
        decelEventForce = 0;
        BroadcastManager.sendLocal(this, new Intent(ACTION + "eventalert_sending"));
    }

    private void sendState(boolean isRecording, Serializable type, boolean actionedOutsideActivity) {
        Intent state = new Intent(ACTION + "recording_state_changed_broadcast");
        // type carries the start type or the stop type; is_movement_monitoring is always false
        // here.
        state.putExtra("is_recording", isRecording);
        state.putExtra("is_movement_monitoring", false);
        state.putExtra("state_changed_type", type);
        state.putExtra("actioned_outside_activity", actionedOutsideActivity);
        BroadcastManager.sendLocal(this, state);
    }

    /**
     * Stores the metric when its value changed since the last one (V4 file format only).
     */
    private void recordMetric(LNTMetricType type, String value, long time) {
        // Map.put returns the previous value, so a type's first value (previous null) and every
        // change are stored: screen values 1, 1, 0 store the first and third.
        if (metrics != null && !value.equals(lastMetrics.put(type, value))) {
            metrics.insertSingleMetricWithDate(currentJourneyId, String.valueOf(type.getCode()), value, time, TimeZone.getDefault());
        }
    }

    private Notification buildNotification() {
        int notificationId = SdkSettingUtil.getIntegerSetting(this, SdkSetting.RECORDING_START_SERVICE_ID);
        // NEW_TASK is needed to start an activity from a service; SINGLE_TOP reuses the recording
        // screen when it is already on top.
        Intent open = new Intent().setClassName(this, SdkSettingUtil.getStringSetting(this, SdkSetting.RECORDING_CLASS))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The stop button is routed through PendingIntentToLocalBroadcast to this service's
        // receiver as ACTION_NOTIFICATION_STOP.
        Intent stop = new Intent(this, PendingIntentToLocalBroadcast.class).setAction(ACTION_NOTIFICATION_STOP);
        // Ongoing, so it cannot be swiped away while recording; newlines in the app name become
        // spaces for a one-line title.
        return new NotificationCompat.Builder(this)
                .setContentIntent(PendingIntent.getActivity(this, notificationId, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setContentTitle(SdkSettingUtil.getStringSetting(this, SdkSetting.APP_NAME).replaceAll("\n", " "))
                .setSmallIcon(R.drawable.ic_notify_autostart)
                .setCategory(Notification.CATEGORY_SERVICE)
                .addAction(0, getString(R.string.widget_startstop_tv_stop),
                        PendingIntent.getBroadcast(this, notificationId, stop, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    private boolean isInteractive() {
        return ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * Blank with the screen off; else the first running process, this app as "<package> - <APP_NAME>".
     */
    private String getRunningApp(boolean interactive) {
        if (!interactive) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // With no process list the app's own package is used.
        String app = processes == null || processes.isEmpty() ? getPackageName() : processes.get(0).processName;
        return app.equals(getPackageName()) ? app + " - " + SdkSettingUtil.getStringSetting(this, SdkSetting.APP_NAME) : app;
    }

    // "GMT+01:00" form, read back with TimeZone.getTimeZone.
    private static String getTimeZoneName(long time) {
        // The offset at that instant, so daylight saving time is included.
        int minutes = TimeZone.getDefault().getOffset(time) / 60000;
        // An offset of -18000000 ms gives -300 minutes and GMT-05:00; +330 minutes gives
        // GMT+05:30.
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}

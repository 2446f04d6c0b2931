/*
 * Watches location fixes while started and, once the device has clearly moved, starts journey
 * recording and shuts autostart down. start only launches the service when canAutostart passes.
 * onCreate loads thresholds from settings and subscribes this service to one-second updates from
 * the best enabled provider. onLocationChanged sums the distance between successive distinct fixes
 * and calls startRecording once distance, speed and accuracy all pass; that stops both this
 * service and ServiceAutostart. onDestroy unsubscribes, so no fixes arrive after the service ends.
 */
package com.talvaria.android.vanguard.autostart;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.talvaria.android.vanguard.notifications.NotificationHandler;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

public class ServiceMovingAutostart extends Service implements LocationListener {

    private static final String TAG = ServiceMovingAutostart.class.getSimpleName();

    private LocationManager locationManager = null;
    private Location lastLocation = null;
    /**
     * Thresholds and the running distance are static, so every instance shares them; each onCreate
     * reloads or resets them.
     */
    private static int distanceThresholdMeters;
    private static int accuracyThresholdMeters;
    private static double speedThresholdMS;
    private static float distanceTravelled;
    /**
     * Set once recording has been requested, so later fixes are ignored while the service is
     * stopping.
     */
    private boolean recordingStarted;

    private static Intent createIntent(Context context) {
        return new Intent(context, ServiceMovingAutostart.class);
    }

    public static ComponentName start(Context context) {
        // Returns null without starting anything when canAutostart fails; otherwise returns what
        // Context.startService returns.
        return canAutostart(context) ? context.startService(createIntent(context)) : null;
    }

    public static boolean stop(Context context) {
        return context.stopService(createIntent(context));
    }

    // Only available with the debug key, and with mock locations enabled or on Android M and later
    private static boolean canAutostart(Context context) {
        return SystemUtils.isUsingDebugKey(context) &&
                (LocationUtils.areMockLocationsEnabled(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ExternalLogger.i(this, TAG, "onCreate");

        distanceThresholdMeters = SettingsUtils.getAutostartDistanceMeters(this);
        // The accuracy setting is rounded to whole meters, e.g. 12.6 becomes 13.
        accuracyThresholdMeters = Math.round(SettingsUtils.getLocationAccuracy(this));
        speedThresholdMS = SettingsUtils.getAutostartSpeedMS(this);
        distanceTravelled = 0f;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers, so null means no enabled provider
        // matches the criteria; the service then stays up without updates.
        String locationProvider = locationManager.getBestProvider(LocationUtils.getLocationCriteria(), true);
        if (locationProvider == null) {
            ExternalLogger.i(this, TAG, "No location providers found! GPS may be disabled");
        }
        else {
            ExternalLogger.v(this, TAG, "Recording using provider: " + locationProvider);
            recordingStarted = false;

            // Start sending location updates
            try {
                // A minimum time of 1000 ms and a minimum distance of 0 request a fix about every
                // second, even when standing still.
                locationManager.requestLocationUpdates(locationProvider, 1000L, 0f, this);
                ExternalLogger.i(this, TAG, "started service");
            }
            catch (SecurityException ex) {
                ExternalLogger.i(this, TAG, "Can't start service GPS permission denied");
                // Without location permission the user is warned and the service ends itself,
                // since it cannot detect movement.
                new NotificationHandler().showWarningNoGPSNotification(this);
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        ExternalLogger.i(this, TAG, "onStartCommand");

        // START_STICKY asks the system to recreate the service if it is killed, which reruns
        // onCreate and resets the distance.
        return START_STICKY;
    }


    @Override
    public void onLocationChanged(Location location) {

        if (location != null && !recordingStarted) {
            if (lastLocation == null) {
                lastLocation = location;
            } else {
                // only if its different
                if (!location.equals(lastLocation)) {
                    // The distance is summed over consecutive differing fixes, not measured from
                    // the first fix. distanceTravelled is reset in onCreate, so each instance
                    // starts from zero.
                    distanceTravelled += location.distanceTo(lastLocation); //results in meters
                    //check how far we have travelled and how fast
                    if (distanceTravelled > distanceThresholdMeters && location.getSpeed() > speedThresholdMS) {
                        // Example: with thresholds of 200 m, 5 m/s and 20 m, a fix at 210 m summed
                        // distance, 6 m/s and 8 m accuracy starts recording. A fix reporting 0 or
                        // 25 m accuracy does not, but the summed distance still carries over to
                        // the next fix.
                        if (location.getAccuracy() > 0 && location.getAccuracy() < accuracyThresholdMeters) {
                            recordingStarted = true;
                            startRecording();
                        }
                    }

                    // Updated only for differing fixes, so each distance step is measured from the
                    // previous distinct fix.
                    lastLocation = location;
                }
            }
        }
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


    private void startRecording() {
        ExternalLogger.i(this, TAG, "startRecording");

        // The recording service class comes from settings, and the start_type extra marks this
        // start as AUTO.
        Intent recordService = new Intent(this, SettingsUtils.getJourneyRecordServiceDependency(this));
        recordService.putExtra("start_type", VGDJourneyStartType.AUTO);
        startService(recordService);

        //autostart completed, stop autostart service
        stopService(new Intent(this, ServiceAutostart.class));
        // stopSelf leads to onDestroy, which removes the location updates.
        stopSelf();
    }

}

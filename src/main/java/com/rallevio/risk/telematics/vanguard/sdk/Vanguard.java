/*
 * Acts as the SDK's entry point, tying configuration, permission checks, journey recording
 * control, module loading and log upload to the underlying services. The constructor builds the
 * journey manager and initializes settings. initialize stores the authentication and service URLs
 * and validates the API key. startLocationServices checks the device state, starts background work
 * and registers local broadcast receivers. Those receivers turn recording-state broadcasts into
 * calls on the IVGDJourneyRecording listener kept in the recordingListener field, so journey
 * callbacks only arrive after startLocationServices has run. manualStart and manualStop drive
 * recording by broadcast rather than by calling the recorder directly.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VanguardError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyManager;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyRecording;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDPermission;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVanguard;
import com.talvaria.android.vanguard.autostart.AutoStartUtils;
import com.talvaria.android.vanguard.battery.BatteryMonitor;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.journeys.ServiceRecordJourney;
import com.talvaria.android.vanguard.journeys.pending.AsyncTaskGetUnconfirmedJourneys;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.logging.ServiceSendLogs;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.permissions.PermissionsActivity;
import com.talvaria.android.vanguard.push.PushUtils;
import com.talvaria.android.vanguard.sdk.SdkHelper;
import com.talvaria.android.vanguard.sdk.SdkModule;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.io.Serializable;
import java.lang.reflect.Method;

public class Vanguard implements IVanguard {

    private final Context context;

    private final String logTag = getClass().getSimpleName();

    private IVGDJourneyManager journeyManager;
    /**
     * Set by startLocationServices and read by recordingStateReceiver; broadcasts that arrive
     * while it is null are dropped.
     */
    private IVGDJourneyRecording recordingListener;

    private final BroadcastReceiver recordingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean isRecording = intent.getBooleanExtra("is_recording", false);
            boolean isMovementMonitoring = intent.getBooleanExtra("is_movement_monitoring", false);
            Serializable stateChangeObject = intent.getSerializableExtra("state_changed_type");

            if(recordingListener != null) {

                if (isRecording) {

                    // Falls back to MANUAL when the broadcast carries no start type or a value of
                    // another type.
                    VGDJourneyStartType startType = VGDJourneyStartType.MANUAL;

                    if (stateChangeObject != null && (stateChangeObject instanceof VGDJourneyStartType)) {
                        startType = (VGDJourneyStartType) stateChangeObject;
                    }

                    // Broadcasts flagged as movement monitoring do not produce a start callback.
                    if (!isMovementMonitoring) {
                        ExternalLogger.d(context, "Received Journey Start Recording");
                        recordingListener.didStartWithType(startType);
                    }
                } else {
                    ExternalLogger.d(context, "Received Journey Stop Recording");

                    // The current journey ID is used as the start time in milliseconds, and -1
                    // means no journey is current.
                    long startTime = ServiceRecordJourney.getCurrentJourneyID();
                    int minJourneyTimeSec = SettingsUtils.getMinimumJourneyTimeSeconds(context);
                    VGDJourneyStopType stopType = VGDJourneyStopType.MANUAL;
                    if (startTime != -1L) {
                        long timeTaken = System.currentTimeMillis() - startTime;
                        // The division is done on longs before widening, so 45,500 ms gives 45
                        // seconds; with a minimum of 60 that journey is reported too short.
                        float secondsTaken = timeTaken / 1000;
                        if (secondsTaken < minJourneyTimeSec) {
                            // The stop type from the broadcast is only used on this short-journey
                            // path; the other branches always report MANUAL.
                            if (stateChangeObject != null && (stateChangeObject instanceof VGDJourneyStopType)) {
                                stopType = (VGDJourneyStopType) stateChangeObject;
                            }
                            recordingListener.didStopWithType(stopType,
                                    new VGDJourneyError(VGDJourneyErrorReason.DistanceTooShort,
                                            "Journey is too short. You must travel " + minJourneyTimeSec + " seconds."));
                        } else {
                            recordingListener.didStopWithType(stopType, null);
                        }
                    } else {
                        recordingListener.didStopWithType(stopType, null);
                    }
                }
            }
        }
    };

    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reapplies autostart whenever a settings update is broadcast, so server-side changes
            // take effect without another startLocationServices call.
            AutoStartUtils.refreshAutoStart(context);
        }
    };

    public Vanguard(Context context) {
        this.context = context;
        this.journeyManager = new VGDJourneyManager(context);
        VGDSettingsManager.initializeSettings(context);
    }

    @Override
    public void initialize(final String apiKey, final ICompleteListener completeListener) throws Exception {
        // Uses the service URL already set (BASE_SERVICE_URL, stored by the 3-argument form as
        // <service URL>/driver); with none set it reports "Missing service URL".
        String serviceUrl = SettingsUtils.getServiceBaseUrl(context);
        // The regex only strips "/driver" at the very end. An empty stored URL becomes null, which
        // the three-argument form rejects.
        initialize(apiKey, serviceUrl.isEmpty() ? null : serviceUrl.replaceAll("/driver$", ""), completeListener);
    }

    @Override
    public void initialize(final String apiKey, String serviceUrl, final ICompleteListener completeListener) {

        // The permission result is reported separately from the URL and key steps below, which
        // also call the listener. When permissions are unresolved, the listener can therefore be
        // called twice.
        Permissions.check(context, new PermissionsActivity.ResultListener() {
            @Override
            public void onResult(boolean allPermissionsResolved) {
                if(!allPermissionsResolved){
                    completeListener.onComplete(new VGDError(VanguardError.Permissions.ordinal(), "Permissions error"));
                }

            }
        });

        if (completeListener == null) {
            throw new IllegalArgumentException("A completeListener must be provided.");
        }

        // Confirm that required values were supplied
        if(serviceUrl != null) {

            // Remove any trailing slashes
            serviceUrl = serviceUrl.replaceAll("/*$", "");

            // Save the auth url
            String authUrl = serviceUrl + "/oauth2/v1";
            // A different auth URL from the stored one means another backend. Other users are
            // deactivated, first run is flagged and the API key is reset to default, which forces
            // the key check below to run.
            if (!authUrl.equals(SettingsUtils.getAuthenticationURL(context))) {
                UserUtils.deactivateOtherUsers(context, 999L);
                SettingsUtils.setIsFirstRun(context, true);
                SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, SdkSetting.API_KEY.getDefaultValue());
            }
            SettingsUtils.setAuthenticationURL(context, authUrl);

            // Save the service url
            SettingsUtils.setServiceBaseUrl(context, serviceUrl + "/driver");
            if(apiKey != null) {
                // If it is the default value, replace it with the one provided.
                if (SdkSettingUtil.getStringSetting(context, SdkSetting.API_KEY).equals(SdkSetting.API_KEY.getDefaultValue())) {
                    SdkHelper.validateApiKey(context, apiKey, new ICompleteListener() {
                        @Override
                        public void onComplete(VGDError vgdError) {
                            if (vgdError == null) {
                                SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, apiKey);
                                completeListener.onComplete(null);
                            } else {
                                // On failure the default is written back, so the next initialize
                                // tries validation again.
                                SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, SdkSetting.API_KEY.getDefaultValue());
                                completeListener.onComplete(vgdError);
                            }
                        }
                    });
                } else {
                    completeListener.onComplete(null);
                }
            }else{
                completeListener.onComplete(new VGDError(0, "Missing API Key"));
            }
        }else{
            completeListener.onComplete(new VGDError(0, "Missing service URL"));
        }
    }




    /////////////////////////////////////////////
    //
    // Overriding Functions
    //
    /////////////////////////////////////////////

    @Override
    public void startLocationServices(final IVGDJourneyRecording listener) {

        this.recordingListener = listener;
        // Fail if there is no active user
        if (UserUtils.getActiveUserId(context) == -1) {
            listener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.NoRecordingSettings, "A valid user must exist, see VGDUserManager."));
        }
        // Check that GPS is enabled
        else if (!LocationUtils.isGpsEnabled(context)) {
            listener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.NOGPS, "The GPS is not enabled"));
        }else if(!SystemUtils.isUsingDebugKey(context) && LocationUtils.areMockLocationsEnabled(context)) {
            listener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.SpoofingAppDetected, "A Location spoofing application was detected."));
        }

        // If autostart is enabled, check the battery
        else if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingJourneyAutostartEnabled)
                && BatteryMonitor.isBatteryLevelLow(context)) {
            listener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.HasLowBattery, "The battery is too low to start recording."));
        }
        else {


            // First, check the device is created, as async
            if (!DeviceUtils.deviceUpdatedWithVulcan(context)) {
                // Device creation runs in the background while the steps below continue. Success
                // is silent, and a failure is only reported when it comes with a message.
                new AsyncTaskUpdateDevice(context, new AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener() {
                    @Override
                    public void onDeviceCreated(String message) {

                    }
                    @Override
                    public void onDeviceCreationFailed(int statusCode, String message) {

                        if (listener != null) {
                            if (message != null) {
                                listener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.GeneralError, "Device creation failed."));
                            }
                        }
                    }
                }).execute();
            }

            // Also fetch the latest settings from the server
            ServiceUpdateSettings.updateSettings(context, false);

            // Also start the bulk processing service
            context.startService(new Intent(context, ServiceBulkProcess.class));

            // Also fetch any unconfirmed journeys
            AsyncTaskGetUnconfirmedJourneys asyncTaskGetUnconfirmedJourneys = new AsyncTaskGetUnconfirmedJourneys(context);
            // Each startLocationServices call starts these fetches and the bulk-processing service
            // again.
            asyncTaskGetUnconfirmedJourneys.execute();

            // Also fetch auto journey statistics if enabled
            if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.FETCH_AUTO_STATISTICS)) {
                ServiceGetJourneyStatistics.fetchStatistics(context);
            }

            // Register for push notifications
            String senderId = SdkSettingUtil.getStringSetting(context, SdkSetting.GCM_SENDER_ID);
            PushUtils.registerForPush(context, senderId);

            // Register the receiver for when the recording state is changed
            LocalBroadcastManager.getInstance(context).unregisterReceiver(recordingStateReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(settingsReceiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(recordingStateReceiver, new IntentFilter("com.talvaria.android.vanguard.recording_state_changed_broadcast"));

            LocalBroadcastManager.getInstance(context).registerReceiver(settingsReceiver, new IntentFilter("com.talvaria.android.vanguard.settings_updated"));

            // Initialize any native autostart elements
            AutoStartUtils.refreshAutoStart(context);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // The receivers are only removed when this instance is garbage collected.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(recordingStateReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(settingsReceiver);
    }

    @Override
    public void manualStart() throws Exception {

        // Check for spoofing apps

        if (!SystemUtils.isUsingDebugKey(context) && LocationUtils.areMockLocationsEnabled(context)) {
            // The mock-location check runs before the GPS check, so with both conditions present
            // this exception is the one thrown.
            throw new Exception ("Mock Locations are on, can't start journey.");
        }

        // Check that GPS is enabled
        if (!LocationUtils.isGpsEnabled(context)) {
            throw new Exception ("GPS is not active, can't start journey.");
        }
        else {
            // Sent as a global broadcast. The resulting start is reported to the listener through
            // recordingStateReceiver, not by this method.
            Intent broadcastIntent = new Intent("com.talvaria.android.vanguard.journeys.StartRecordingReceiver.START_RECORDING");
            context.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void manualStop() {

        // Nothing is sent when no journey is current, that is when the ID is -1.
        long startTime = ServiceRecordJourney.getCurrentJourneyID();
        int minJourneyTimeSec = SettingsUtils.getMinimumJourneyTimeSeconds(context);
        long timeTaken = System.currentTimeMillis() - startTime;
        float secondsTaken = timeTaken / 1000;

        if (startTime != -1L) {
            boolean travelledEnoughDistance = ServiceRecordJourney.hasHadGPS();
            Intent intent = new Intent("com.talvaria.android.vanguard.recording_ui_stop");
            // For example, with a 60-second minimum a 30-second journey, or one that never had a
            // GPS fix, is flagged for deletion when the UI stops.
            if (!travelledEnoughDistance || secondsTaken < minJourneyTimeSec) {
                intent.putExtra("delete_journey", true);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public IVGDJourneyManager getJourneyManager(){
        return this.journeyManager;
    }

    /**
     * Modules are initialized in the order given, so when a later module fails, the earlier ones
     * stay initialized.
     */
    @Override
    public void use(Context context, Class<?>... modules) {

        for (Class<?> module : modules) {

            if (!SdkModule.class.isAssignableFrom(module)) {
                throw new ClassCastException("Class " + module.getSimpleName() + " must extend " + SdkModule.class.getSimpleName());
            }

            try {
                // Each module must expose a public static initialize(Context). The method is
                // invoked with a null target, so an instance method fails here.
                final Method method = module.getMethod("initialize", Context.class);
                method.invoke(null, context);
            } catch (Exception e) {
                // Missing methods, access problems and exceptions thrown by the module's
                // initialize are all rethrown as RuntimeException carrying only the message.
                throw new RuntimeException("Exception loading module " + module.getSimpleName() + " " + e.getMessage());
            }
        }


    }

    @Override
    public IVGDPermission[] getPermissions(){
        // Permission queries are delegated unchanged to Permissions using the stored context.
        return Permissions.getPermissions(context);
    }

    @Override
    public boolean hasAllRequiredPermissions(){
        return Permissions.hasAllPermissions(context);
    }


    @Override
    public String[] getRequiredPermissions(){

        return Permissions.getRequiredPermissions(context);
    }

    @Override
    public void sendLogs(String comments, ICompleteListener listener) {


        // The Handler is bound to the calling thread's Looper, so results are delivered on that
        // thread and this method needs a thread that has one.
        TalvariaResultReceiver resultReceiver = new TalvariaResultReceiver(new Handler());
        resultReceiver.setReceiver(new TalvariaResultReceiver.ITalvariaResultReceiver() {
            @Override
            public void onReceiveResult(int messageType, Bundle resultData) {

                // A null result Bundle keeps -1 and so reports "Unable to send logs".
                int resultCode = -1;

                if (resultData != null) {
                    resultCode = resultData.getInt(TalvariaResultReceiver.RESULT_TYPE_KEY);
                }

                // Handle the message
                if (messageType == ServiceSendLogs.SERVICE_CODE) {

                    switch (resultCode) {

                        // Success
                        case 1:
                            if(listener != null) {
                                listener.onComplete(null);
                            }
                            break;
                        // Failed because there was no internet access
                        case -55:
                            if(listener != null) {
                                listener.onComplete(new VGDError(0, "No internet access"));
                            }
                            break;
                        // Overall there was some sort of error
                        case -1:
                            if(listener != null) {
                                listener.onComplete(new VGDError(0, "Unable to send logs"));
                            }
                            break;
                        // Any other result code, or a message from a different service, leaves the
                        // listener uncalled.
                        default:
                            break;
                    }
                }
            }
        });

        Intent serviceIntent = new Intent(context, ServiceSendLogs.class);
        serviceIntent.putExtra(ServiceSendLogs.TAG_SERVICE_RECEIVER, resultReceiver);
        // The user's comments travel to ServiceSendLogs as an extra alongside the receiver that
        // reports the outcome.
        serviceIntent.putExtra("user_comments", comments);
        context.startService(serviceIntent);
    }

    @Override
    public String getSdkVersion(){
        return SystemUtils.getSdkVersion(context);
    }
}

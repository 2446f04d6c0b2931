package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * This enum contains a list of all the app settings managed by the softare
 * <p>
 * Each setting has a default value, and a flag to indicate if apps must override the value
 */
public enum SdkSetting {
    /**
     * Start -- Settings which will be overridden by specific apps
     */
    API_KEY(null, "00000000", true),
    /**
     * These settings pass true for mustOverride, so each is reported by getMustOverrideList. Their
     * empty default applies only until a resource bundle provides a value.
     */
    APP_NAME(null, "", true),
    APP_SCHEMA(null, "", true),
    RECORDING_CLASS(null, "", true),
    MAIN_CLASS(null, "", true),
    JOURNEY_READY_CLASS(null, "", true),
    JOURNEY_VALIDATION_CLASS(null, "", true),
    MESSAGE_READY_CLASS(null, "", true),
    PRIVACY_POLICY_CLASS(null, "", true),
    /**
     * Marked mustOverride like the settings above, so it appears in getMustOverrideList even
     * though its default is non-empty.
     */
    GCM_SENDER_ID(null, "YOUR_GCM_SENDER_ID", true),

    //The base URL of the service to connect to, including version prefix
    BASE_SERVICE_URL(null, "", true),

    //The base URL of the dashboard site prefix
    DASHBOARD_URL(null, "", true),

    //This is the JA service id associated with journey autostart fence
    AUTOSTART_SERVICE_ID(null, "010100092", true),

    //This is the JA service id associated with journey recording fence
    RECORDING_START_SERVICE_ID(null, "010100093", true),

    //used by demo apps before assigning a client id
    CLIENT_ID(null, "null", true),

    //app id used when a bulk settings retrieval is needed
    APP_ID(null, "1", true),

    //how long a history of location data to keep on the device.
    MOVEMENT_MONITORING_PERIOD(null, "90000", true),

    //This setting defines the class to use for recording journeys.
    RECORD_JOURNEY_IMPLEMENTATION(null,
            "com.talvaria.android.vanguard.journeys.ServiceRecordJourney", true),

    /**
     * Start -- Settings retrieved from server
     */
    //Minimum duration for a trip to be deemed valid
    VGDSettingJourneyValidationMinimumDuration("minjourneyduration", "60", false),

    //minimum number of pulses required for a valid trip
    //If the number of recorded pulses falls below this number, the trip is deemed invalid
    VGDSettingJourneyValidationMinimumLocationCount("minjourneypulsescount", "3", false),

    //minimum speed for a trip to be considered valid
    //If the average speed falls below this level, the trip is deemed invalid
    VGDSettingJourneyValidationMinimumSpeed("minjourneyspeed", "5", false),
    /**
     * The server column is "minjourneydistance" and the default is "1000". Like every default
     * here, it is returned unparsed by getDefaultValue.
     */
    VGDSettingJourneyValidationMinimumDistance("minjourneydistance", "1000", false),

    /**
     * Each of these three reads a differently named server column, so the constant name cannot be
     * used to predict the key.
     */
    VGDSettingJourneyValidationMinimumAccuracyPercentage("minaccuracypercent", "80", false),
    VGDSettingJourneyValidationMinimumAccuracyGroup("minaccuratepulsegrouping", "10", false),
    VGDSettingJourneyValidationMinimumAccuracy("minaccuracyandroid", "15", false),

    /**
     * There is no server column here, so getColumnName falls back to the constant name.
     */
    VGDSettingsRecordingBatteryMonitorEnabled(null, "1", false),
    VGDSettingJourneyAutostartMinimumSpeed("autostartminspeed", "4", false),
    VGDSettingJourneyAutostartDistance("autostartdistance", "200", false),
    VGDSettingsAutostartDisabledOnWifi(null, "1", false),
    VGDSettingsDebugLogLevel("loglevel", "5", false),
    VGDSettingJourneyAutostopMinimumSpeed("autostopminspeed", "3", false),
    VGDSettingJourneyAutostopMinimumDuration("autostoptime", "120", false),
    /**
     * This default is written with a decimal point, unlike the integer-style defaults around it,
     * so it is expected to be read as a fractional number.
     */
    VGDSettingsCrashEventThreshold("deceleventthreshold", "0.0", false),
    VGDSettingsCrashEventDelayDuration("deceleventidletime", "0", false),
    VGDSettingsCrashEventCancelDistance("deceleventdistance", "0", false),
    VGDSettingJourneyCollectionEnabled("collecttrips", "1", false),
    VGDSettingsRecordingBatteryMonitorThreshold(null, "15", false),
    VGDSettingJourneyAutostartEnabled(null, "1", false),
    VGDSettingsMapsDisabledOnRoaming(null, "1", false),
    VGDSettingsUploadDisabledOnRoaming(null, "1", false),
    /**
     * This is a flag stored as "1", following the same "1"/"0" convention as the other on/off
     * settings.
     */
    VGDEnableRecording(null, "1", false),

    /***
     * The below SDK Settings listed below are hard-coded and not sent from the server.
     */
    ASK_PERMISSIONS_FEATURE(null, "0", false),

    //Is Fetch Auto Statistics feature enabled
    FETCH_AUTO_STATISTICS(null, "0", false),

    //The environment running the app
    ENVIRONMENT_NAME(null, "live", false),

    //The date and time settings were last retrieved
    SETTINGS_SYNC_TIMESTAMP("timestamp", "0", false),

    //The interval in seconds for setting retrieval
    SETTINGS_SYNC_INTERVAL_SECONDS(null, "14400", false),

    //The elapsed time the settings were last retrieved. Used to prevent issues with members manipulating time
    SETTINGS_SYNC_INTERVAL_TIMESTAMP(null, "0", false),

    //Dashbaord sync user
    SERVICE_USERNAME(null, "", false),
    /**
     * No server column is given, so the key is the constant name. The default is empty, and this
     * setting is not in getMustOverrideList.
     */
    SERVICE_PASSWORD(null, "", false),

    //Is this the first time this app is being run?
    FIRST_RUN(null, "1", false),

    //Show imperial measurements
    SHOW_IMPERIAL(null, "1", false),

    //score thresholds for converting score to ad locator settings
    SCORE_THRESHOLD_1("threshold1", "48000", false),
    /**
     * The three thresholds read separate columns ("threshold1" to "threshold3") but start from the
     * same default of "48000" until the server supplies values.
     */
    SCORE_THRESHOLD_2("threshold2", "48000", false),
    SCORE_THRESHOLD_3("threshold3", "48000", false),

    //Is call monitoring enabled
    USE_CALL_MONITORING(null, "1", false),

    //Is activity monitoring enabled
    USE_ACTIVITY_MONITORING(null, "1", false),

    //Is google maps enabled
    USE_MAPS(null, "1", false),

    //Is google maps enabled set by user
    USE_MAPS_USER_SET(null, "0", false),

    //Maps use mobile data if true, otherwise only on WiFi
    MAPS_USE_MOBILE_DATA(null, "1", false),

    //Is google maps mobile data enabled set by user
    MAPS_USE_MOBILE_DATA_USER_SET(null, "0", false),

    //Is only use wifi for Journey Upload
    JOURNEY_UPLOAD_USE_WIFI_ONLY(null, "0", false),

    //Is only use wifi for Journey Upload set by user
    JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET(null, "0", false),

    //How many seconds before consecutive attempts to auto-upload journeys
    BULK_PROCESS_ATTEMPT_INTERVAL(null, "3600", false),

    //The UTC time of the last attempt to auto-upload journeys
    BULK_PROCESS_LAST_ATTEMPT_TIME(null, "-1", false),

    //Is journey autostart enabled
    USE_AUTOSTART(null, "1", false),

    //Is journey autostart user enabled
    USE_AUTOSTART_USER_SET(null, "0", false),

    //Use Bluetooth as part of autostart
    USE_BLUETOOTH_AUTOSTART(null, "1", false),

    //Use Bluetooth autostart user set
    USE_BLUETOOTH_AUTOSTART_USER_SET(null, "0", false),

    //Device address
    BLUETOOTH_AUTOSTART_DEVICE_ADDRESS(null, "", false),

    //Device Name
    BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME(null, "", false),

    //Is auto-share enabled
    USE_AUTOSHARE(null, "1", false),

    //The user's country code. Used to localize regulations
    COUNTRY_CODE(null, "0", false),

    //Save the version code so we can detect if there has been an upgrade
    VERSION_CODE(null, "", false),

    //does the device contain journeys that have failed upload
    HAS_FAILED_JOURNEYS(null, "0", false),

    //Timestamp of latest resource bundle
    HTML_TIMESTAMP("latesthtmltimestamp", "0", false),

    //Is the localized HTML present and up to date?
    HTML_UP_TO_DATE(null, "0", false),

    /**
     * Start -- settings retrieved from bundled resources
     */
    HANDLER_PHONE_ACCIDENT("accidentphone", "", false),
    /**
     * The server columns are "breakdownphone" and "theftphone". Until a bundled resource supplies
     * a number, the default is empty.
     */
    HANDLER_PHONE_BREAKDOWN("breakdownphone", "", false),
    HANDLER_PHONE_THEFT("theftphone", "", false),

    //Customer service phone number
    CUSTSERVICE_PHONE("csphone", "", false),

    //Customer service email address
    CUSTSERVICE_EMAIL("csemail", "", false),

    //Customer service web address
    CUSTSERVICE_WEB("csweb", "", false),

    //Badge definitions version
    BADGE_DEFINITION_TIMESTAMP(null, "0", false),
    /**
     * End settings retrieved from bundled resources
     */

    //Can notification sounds be played?
    USE_NOTIFICATION_SOUNDS(null, "1", false),

    //ADNA enabled
    ADNA_ENABLED("adnaenabled", "0", false),

    //delay to apply to adna on ready text when not older than one hour
    ADNA_DELAY("adnajourneydelay", "0", false),

    /**
     * Stored as the string "12" under column "adnanotificationhour", with no range check applied
     * in this enum.
     */
    ADNA_NOTIFICATION_HOUR("adnanotificationhour","12",false),

    //Should vehicle tracking be used?
    USE_FLEET_TRACKING(null, "0", false),

    //What is the gap in milliseconds at which to post pings to MOBA?
    FLEET_INTERVAL(null, "60000", false),

    //What is the number of pings to send at once?
    FLEET_PULSES_TO_SEND(null, "100", false),

    //Disable auto-start during off-times
    USE_DISABLE_AUTOSTART_OUT_OF_HOURS(null, "0", false),

    //When was auto-start off time abandoned
    AUTOSTART_SNOOZE_AWAKEN_TIME(null, "0", false),

    /**
     * Server controlled settings
     */
    //Min accuracy for location before autostop is allowed
    AUTOSTOP_MIN_ACCURACY(null, "20", false),

    //Should the client refresh after a journey
    CLIENT_SHOULD_REFRESH_AFTER_JOURNEY(null, "1", false),

    //Should server invalidated journeys be deleted from the device
    DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS(null, "0", false),

    //URL for auth calls (empty means use BASE_SERVICE_URL instead
    AUTH_URL(null, "", false),

    //URL for dashboard auth calls (empty means use BASE_SERVICE_URL instead
    DASHBOARD_AUTH_URL(null, "", false),

    //Use app verification (JWS) for calls to server
    USE_APP_VERIFICATION(null, "1", false),

    //Use http logging for calls to server
    USE_HTTP_LOGGING(null, "0", false),

    //are we using a BTDevice
    USE_BLUETOOTH_DEVICE(null, "0", false),

    //Is the user device linked?
    IS_DEVICE_LINKED(null, "0", false),

    //Use V4 file format for journey and pulses?
    USE_V4_FILE_FORMAT(null, "0", false),

    //The Gforce threshold to use when 12V Device is connected.  This occurs when using a USB 12V Device or a BT 12V Device
    GFORCE_THRESHOLD_12V_DEVICE("gForceThreshold12VDevice", "0.7", false),

    //The Gforce threshold for Vanguard
    GFORCE_THRESHOLD_VANGUARD("gForceThresholdVanguard", "1.7", false),

    //The order in which address components are searched for revgeocoded locality names (comma-separated, detailed->generic)
    REV_GEOCODE_RESOLVE_ORDER("revgeocodelocalityresolveorder",
            "sublocality,locality,postal_code,administrative_area_level_2,administrative_area_level_1", false),

    //What logs should be externally logged to the server
    EXTERNAL_LOG_FILE_SPEC(null, "", false),

    //Flag for if OAuth data has been migrated for this device
    OAUTH2_MIGRATED(null, "0", false),
    
    //Have the client settings been initialized from a formal settings retrieval
    INITIALIZED_CLIENT_SETTINGS(null, "0", false),

    //Stored value of APP_VERSION
    APP_VERSION(null, "", false),

    //The top journey speed accepted by the backend
    MAXIMUM_JOURNEY_SPEED_MS(null, "90.0", false),

    //Show the popup notification on journey validation messages ('journey too short')
    SHOW_TOO_SHORT_TRIP_POPUP(null, "0", false),

    //The Activity Recognition confidence level required for a journey to auto-start
    AUTOSTART_CONFIDENCE_REQUIRED_PERCENT(null, "70", false),

    //Days in which to turn on autostart by default when not explictly set
    AUTOSTART_DEFAULT_DAYS(null, "0", false),

    //Show the autostart snooze
    AUTOSTART_SNOOZE_FEATURE(null, "0", false),

    //The Activity Recognition confidence level required for a journey to auto-stop
    AUTOSTOP_CONFIDENCE_REQUIRED_PERCENT(null, "90", false),

    //Default Autostart start time
    AUTOSTART_DEFAULT_STARTTIME(null, "", false),

    //Default Autostart end time
    AUTOSTART_DEFAULT_ENDTIME(null, "", false),

    //SettingsNewsfeed max items to request
    NEWSFEED_MAX_PAGE_ITEMS_COUNT(null, "20", false),

    //Settings league ID
    LEAGUE_TYPE_ID(null, "1", false),

    //Number of people visible in the league
    LEAGUE_TOP_COUNT(null, "30", false),

    //Player visibility in the league
    LEAGUE_VISIBILITY(null, "2", false),

    //Should we upgrade an anonymous user account to a registered user automatically?
    UPGRADE_ANON_USER_TO_REGISTERED(null, "1", false),

    //Should we auto verify journeys below the specified score (-1 to disable)
    //NB Only active for anonymous users
    AUTO_VERIFY_JOURNEYS_BELOW(null, "-1", false),

    //Should we enable use of a newsfeed awaiting validation message (shown awh users w/o password)
    ENABLE_AWAITING_VALIDATION_NEWSFEED_MSG(null, "1", false),

    //How many days of journey history from the server should we fetch?
    JOURNEY_HISTORY_TO_FETCH_IN_DAYS(null, "14", false),

    //Is this a redistributable app (controls manual settings and View/Share functions)
    IS_VANGUARD_LITE(null, "0", false),
    
    //The amount of time in seconds between checks to see if we should disable autostart for low percentage battery
    AUTOSTART_BATTERY_MONITOR_CHECK_INTERVAL_SECONDS(null, "60", false),

    //If On Foot monitoring is enabled, this setting will end a running journey if its still running when the on_foot script is run.
    ENABLE_ON_FOOT_MONITORING(null, "1", false),

    //Check if the user wants to see when new unconfirmed journeys are there when the app is in the background
    ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS(null, "0", false),

    //User deactive code.
    USER_DEACTIVATE_CODE(null, "-27", false),
    
    //Do we enable OAuth2 on the service?  This enable the client to make OAuth2 authenticated calls
    ENABLE_OAUTH2(null, "0", false),

    //Allow the user to press a manual start button in the notification for the journey recording dialog
    SETTING_MANUALSTART_IN_NOTIFICATION(null, "1", false),

    //Allow the autostart use autostart option in settings
    SETTING_AUTOSTART_USE_AUTOSTART(null, "1", false),
    /**
     * These settings have null column names, so each is looked up under its own constant name.
     */
    SETTING_AUTOSTART_DONT_START_ON_WIFI(null, "1", false),
    SETTING_AUTOSTART_USE_BLUETOOTH(null, "1", false),
    SETTING_AUTOSTART_DEVICE(null, "1", false),

    //Allow display of the General option changes in settings
    SETTING_GENERAL_UNITS(null, "1", false),
    /**
     * Each has a default of "1", consistent with the "1"/"0" flag convention used by the settings
     * that share its display group.
     */
    SETTING_GENERAL_SEND_LOGS(null, "1", false),
    SETTING_GENERAL_DELETE_LOGS(null, "1", false),

    //Allow display of the version option in settings
    SETTING_VERSION(null, "1", false),

    //App distributor name
    DISTRO_APPNAME(null, "", false),

    //Address to ping for when doing online check
    ONLINE_CHECK_PING_ADDRESS(null, "8.8.8.8", false),

    //Address to perform http request for when doing online check
    ONLINE_CHECK_HTTP_ADDRESS(null, "http://www.google.com", false),

    //Log out of application
    SETTING_GENERAL_LOGOUT(null, "", false),

    //Connect Telematics Device
    SETTING_TELEMATICS_DEVICE_CONNECT(null, "", false),

    //Hide Telematics Device Details
    SETTING_TELEMATICS_DEVICE_DETAILS(null, "", false),

    //Hide EULA
    SETTING_EULA(null, "", false),
    /**
     * These have a null column and an empty default, so getColumnName returns "SETTING_PRIVACY"
     * and "SETTING_ACKNOWLEDGEMENTS".
     */
    SETTING_PRIVACY(null, "", false),
    SETTING_ACKNOWLEDGEMENTS(null, "", false),
    /**
     * End of Server controlled settings
     */

    /**
     * End settings retrieved from server
     */
    //Disable autostart when a peripheral is connected
    DISABLE_AUTOSTART_ON_PERIPHERAL_CONNECT(null, "0", false),

    //Enable Text to speech notifications
    USE_TEXT_TO_SPEECH(null, "0", false),

    //Enable logging to android logcat
    LOG_TO_LOGCAT(null, "1", false),

    //Enable Logging to a file
    LOG_TO_FILE(null, "1", false),

    //Enable Logging to console
    LOG_TO_CONSOLE(null, "0", false),

    //For how many days do we keep the log file on the device?
    KEEP_LOG_FILE_DAYS(null, "7", false),


    //How many days back of log files to include in external logs
    EXTERNAL_LOG_FILE_DAYS_BACK(null, "5", false),

    //Set how long to wait after an upload (in milliseconds) to restart upload
    UPLOAD_RESTART_TIME(null, "7200000", false),

    //Should we verify if Google Play has installed
    VALIDATE_GOOGLE_PLAY_INSTALLED(null, "1", false),

    //Should we send the data collected from the peripheral to the server?
    SEND_PERIPHERAL_DEVICE_DATA(null, "1", false);


    /**
     * The default value to set for the setting. This value will be used if a value isn't set in a resource bundle
     */
    private String defaultValue;
    /**
     * must this setting always be set in a resource bundle?
     */
    private boolean mustOverride;
    /**
     * The column name of the setting as returned from the server
     */
    private String columnName;

    /**
     * @param columnName  The column name of the setting as returned from the server
     * @param def  The default value to set for the setting. This value will be used if a value isn't set in a resource bundle
     * @param mustOverride must this setting always be set in a resource bundle
     */
    SdkSetting(String columnName, String def, boolean mustOverride) {
        // All three fields are set only here, from the literal arguments in each constant's
        // declaration. Every constant passes a non-null default, while the column name may be
        // null.
        this.mustOverride = mustOverride;
        defaultValue = def;
        this.columnName = columnName;
    }

    /**
     * returns the default value for this setting
     */
    public String getDefaultValue() {
        // Values are kept as strings whatever their meaning. Flags use "1" and "0", and numbers
        // such as "0.0" or "-1" must be parsed by the caller.
        return defaultValue;
    }

    /**
     * returns the value of mustOverride for this setting
     */
    public boolean getMustOverride() {
        // True for exactly the constants that getMustOverrideList returns.
        return mustOverride;
    }

    /**
     * The column name of the setting as returned from the server, or the enum name if none is set
     */
    public String getColumnName() {
        // Constants declared with a null column name use their own constant name as the server
        // key, so renaming such a constant also changes the key it is looked up by. For example,
        // VGDSettingsRecordingBatteryMonitorEnabled is keyed as
        // "VGDSettingsRecordingBatteryMonitorEnabled", while SETTINGS_SYNC_TIMESTAMP is keyed as
        // "timestamp".
        return columnName == null ? name() : columnName;
    }

    /**
     * Returns all settings marked as mustOverride
     */
    public static List<SdkSetting> getMustOverrideList() {
        // A new mutable list is built on each call, so a caller may change it without affecting
        // other callers or the enum. If no setting is marked mustOverride, the list comes back
        // empty rather than null.
        List<SdkSetting> list = new ArrayList<SdkSetting>();
        // values() returns constants in declaration order, so the list keeps the order in which
        // the must-override settings are declared above. Only constants passing true as the third
        // constructor argument are included.
        for (SdkSetting setting : SdkSetting.values()) {
            if (setting.getMustOverride()) {
                list.add(setting);
            }
        }

        // Returned even when empty.
        return list;
    }

    /**
     * Converts a string into a SdkSetting, or null if no setting matches
     */
    public static SdkSetting fromString(String string) {
        // This is a linear scan over a fresh copy of all constants on every call, so lookup cost
        // grows with the number of settings.
        for (SdkSetting setting : SdkSetting.values()) {
            // Matching uses toString(), which is the enum constant name unless overridden, and
            // never the column name. So "VGDSettingJourneyValidationMinimumDuration" resolves, but
            // its column "minjourneyduration" returns null. The comparison is exact and
            // case-sensitive.
            if (setting.toString().equals(string))
                return setting;
        }
        // Reached for any unknown name and also for a null argument, because equals(null) is false
        // for every constant. Callers must handle the null result.
        return null;
    }
}

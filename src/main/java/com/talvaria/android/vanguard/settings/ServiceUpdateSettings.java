/*
 * Fetches configuration settings from the web service in an authenticated background service,
 * stores them locally and reports the outcome through local broadcasts. updateSettings starts the
 * service with a force-refresh flag. doServiceWork checks connectivity and limits non-forced
 * requests to one per stored interval. It then posts a JSON request with the last sync timestamp
 * and an optional client id and user token, and parses the reply. When the reply carries a newer
 * sync timestamp, every other returned key is written through SdkSettingUtil, with some values
 * normalised first. Each path ends in BROADCAST_SETTINGS_UPDATED or
 * BROADCAST_SETTINGS_UPDATE_FAILED, except a user deactivation, which returns false without
 * broadcasting.
 */
package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GetSettingsRequest;
import com.talvaria.android.vanguard.webservicepojo.GetSettingsResponse;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUpdateSettings extends AsyncAuthenticatedServiceBase {

    /**
     * Both actions go out through LocalBroadcastManager, so receivers must register there to hear
     * them.
     */
    public static final String BROADCAST_SETTINGS_UPDATED = "com.talvaria.android.vanguard.settings_updated";
    public static final String BROADCAST_SETTINGS_UPDATE_FAILED = "com.talvaria.android.vanguard.settings_updatefailed";
    public static final String EXTRA_FORCE_REFRESH = "settings_forcerefresh";
    public static final int SERVICE_CODE = 13312;
    public static final String METHOD_GET_SETTINGS = "device/getsettings";

    /**
     * Only queues the work; the result arrives later as one of the two broadcasts. forceRefresh
     * true skips the request window and starts from timestamp zero.
     */
    public static void updateSettings(Context context, boolean forceRefresh) {
        Intent intent = new Intent(context, ServiceUpdateSettings.class);
        intent.putExtra(EXTRA_FORCE_REFRESH, forceRefresh);
        context.startService(intent);

    }


    public ServiceUpdateSettings() {
        super("ServiceUpdateSettings");
    }

    @Override
    protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {
        // Starts true, but every path that actually sends a request overwrites it before the
        // result is broadcast.
        boolean success = true;

        if (!SettingsUtils.getHTMLUpToDate(this))
            setupAuthenticator();

        // With no usable connection the service gives up at once: it broadcasts the failure and
        // returns false without touching any timestamp.
        if (!HTTPUtils.isHTTPConnectionPossible(this, false)) {
            ExternalLogger.v(this, "ServiceUpdateSettings", "HttpConnection not possible");
            success = false;
            Intent onServiceCallFailedIntent = new Intent(BROADCAST_SETTINGS_UPDATE_FAILED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(onServiceCallFailedIntent);
        } else {

            GetSettingsRequest request = new GetSettingsRequest();


            // if forcing refresh, start with 0 timestamp so we get all settings
            boolean isForceRefresh = intent.getBooleanExtra(EXTRA_FORCE_REFRESH, false);
            long lastSyncTime;
            if (isForceRefresh) {

                ExternalLogger.v(this, "ServiceUpdateSettings", "Service is being forced to refresh");
                // Zero also lets the newer-timestamp check below pass for any positive sync
                // timestamp in the reply. A forced run still records the attempt time, so it
                // restarts the rate-limit window.
                lastSyncTime = 0;
                // Set the LastSettingsFetchAttemptTimeStamp

                SettingsUtils.setLastSettingsFetchAttemptTimeStamp(this, System.currentTimeMillis());
            } else {

                // A non-forced request sends the last saved sync timestamp, which is what the
                // reply's timestamp is later compared with.
                lastSyncTime = SettingsUtils.getSettingsTimestamp(this);

                // Don't ask for settings if we already retrieved them recently.
                long interval = SettingsUtils.getSettingsIntervalSeconds(this) * 1000;
                // Example: an interval of 3600 seconds is 3,600,000 ms. With the last attempt at
                // time T, any call before T + 3,600,000 gets an updated broadcast and true without
                // contacting the server.
                long lastTime = SettingsUtils.getLastSettingsFetchAttemptTimeStamp(this) + interval;
                if (lastTime > System.currentTimeMillis()) {

                    // We are still inside our request window
                    ExternalLogger.v(this, "ServiceUpdateSettings", "We are still inside our " + SettingsUtils.getSettingsIntervalSeconds(this)
                            + " second request window");

                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_SETTINGS_UPDATED));
                    // Reporting success here lets listeners carry on with the settings already
                    // stored.
                    return true;
                }

                // Set the LastSettingsFetchAttemptTimeStamp
                SettingsUtils.setLastSettingsFetchAttemptTimeStamp(this, System.currentTimeMillis());
            }

            // The attempt time was stored before any network call, so a request that fails still
            // starts a new window. The next non-forced call then waits out the interval.
            request.setTimestamp(ConversionUtils.EpochToUtc(lastSyncTime));

            // Client id is sent only when it differs from its default; the user token is sent only
            // when OAuth2 is off.
            if (!SdkSettingUtil.isAtDefaultValue(this, SdkSetting.CLIENT_ID))
                request.setClientid(SdkSettingUtil.getIntegerSetting(this, SdkSetting.CLIENT_ID));
            if (!UserUtils.isOAuth2Enable(this))
                request.setUsertoken(UserUtils.getActiveUserToken(this));

            // The token itself is never logged; only *** or null shows whether one was sent.
            ExternalLogger.i(this, "ServiceUpdateSettings"
                    , String.format("Request - User Token %s, timestamp %s", request.getUsertoken() != null ? "***" : null, request.getTimestamp()));

            Gson gson = new Gson();
            String jsonString = gson.toJson(request);

            // Connectivity is checked again just before sending; losing it at this point ends in
            // the failure broadcast.
            if (StringUtils.isNullOrWhiteSpace(jsonString) || !HTTPUtils.isHTTPConnectionPossible(this, false))
                success = false;
            else {

                // The base URL is read from settings, so a base URL applied by
                // SchemaConfigureSettings changes where this request goes.
                String url = SettingsUtils.getServiceBaseUrl(this) + "/" + METHOD_GET_SETTINGS;
                // Use our helper function to perform the actual http request
                HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(this, url, false, false, authenticator, jsonString, SettingsUtils.getHttpLogger(this));

                // A null result and a captured exception both count as failure. The status code is
                // read only when neither happened.
                if (httpResult == null || httpResult.getException() != null) {
                    ExternalLogger.w(this, "ServiceUpdateSettings", "http exception");
                    success = false;
                } else {
                    if (httpResult.getStatusCode() == 200) {
                        // Reset to false so that only the branches below that explicitly succeed
                        // report success. A body that Gson cannot parse leaves it false.
                        success = false;
                        String resultString = StringUtils.convertStreamToString(this, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                        HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), resultString);
                        GetSettingsResponse response;
                        try {
                            response = gson.fromJson(resultString, GetSettingsResponse.class);
                        } catch (Exception e) {
                            ExternalLogger.ex(this, "ServiceUpdateSettings", "Error parsing JSON response from getsettings.\nresultString\n" + resultString, e);
                            response = null;
                        }
                        if (response != null) {
                            HttpStatusChecker statusChecker = new HttpStatusChecker(this);
                            // A result code that calls for deactivation logs the user out and
                            // returns false at once, skipping both broadcasts.
                            if (statusChecker.shouldDeactivateUser(response.getResultcode())) {
                                statusChecker.logoutUser(response.getResultcode());
                                ExternalLogger.w(this, "ServiceUpdateSettings", "User deactivation triggered. Abort.");
                                return false;
                            } else if (response.getResultcode() == 1) {
                                // Result code 1 is treated as an accepted reply. An empty settings
                                // object is detected either as null or by the exact text
                                // "settings":{}. It counts as success only if an earlier fetch
                                // saved a settings timestamp greater than zero.
                                if (response.getSettings() == null || resultString.contains("\"settings\":{}")) {
                                    success = SettingsUtils.getSettingsTimestamp(this) > 0;
                                    if (success)
                                        ExternalLogger.w(this, "ServiceUpdateSettings", "No settings available to update, but we can use previously fetched settings.");
                                    else
                                        ExternalLogger.e(this, "ServiceUpdateSettings", "No previous settings fetched and no settings available to update, so terminate app!");
                                } else {
                                    try {

                                        // The body is parsed a second time with org.json so the
                                        // settings keys can be walked generically. The Gson
                                        // response object is used here only for the result code
                                        // and the null check.
                                        JSONObject jObject = new JSONObject(resultString);
                                        JSONObject settings = jObject.getJSONObject("settings");
                                        long nextSyncTime = 0;
                                        long nextHTMLSettingsTime = 0;

                                        // getString throws JSONException when the key is absent.
                                        // That jumps to the catch below before success is set, so
                                        // it stays false. The timestamp is expected in the
                                        // yyyy-MM-dd'T'HH:mm:ss.SSS pattern.
                                        String nextSyncTimeString = settings.getString(SdkSetting.SETTINGS_SYNC_TIMESTAMP.getColumnName());
                                        if (nextSyncTimeString != null)
                                            nextSyncTime = ConversionUtils.UTCToEpoch(this, nextSyncTimeString, "yyyy-MM-dd'T'HH:mm:ss.SSS");

                                        // Settings are saved only when the reply's sync timestamp
                                        // is newer than the one sent; an equal or older timestamp
                                        // skips every write.
                                        if (nextSyncTime > lastSyncTime) {
                                            success = true;

                                            // Save the next highest timestamp
                                            SdkSettingUtil.setLongSetting(this, SdkSetting.SETTINGS_SYNC_TIMESTAMP, nextSyncTime);

                                            String nextHTMLString = settings.getString(SdkSetting.HTML_TIMESTAMP.getColumnName());
                                            if (nextHTMLString != null)
                                                nextHTMLSettingsTime = ConversionUtils.UTCToEpoch(this, nextHTMLString, "yyyy-MM-dd'T'HH:mm:ss.SSS");

                                            // if the html timestamp is newer, update authenticator

                                            if (nextHTMLSettingsTime > SettingsUtils.getHTMLTimestamp(this)) {
                                                // The HTML timestamp is stored only when it moves
                                                // forward.
                                                SdkSettingUtil.setLongSetting(this, SdkSetting.HTML_TIMESTAMP, nextHTMLSettingsTime);
                                                setupAuthenticator();
                                            }

                                            // post ADNA threshold is stored per user
                                            int clientUserId = UserUtils.getActiveUserId(this);
                                            // A negative id is taken to mean no active user, so
                                            // the per-user threshold is not stored.
                                            if (clientUserId >= 0) {
                                                try {
                                                    UserUtils.setUserPostADNAThreshold(this, settings.getBoolean("adnapostthreshold"), clientUserId);
                                                } catch (JSONException e) {
                                                    // don't need to save anything, it means the value wasn't passed in
                                                }
                                            }

                                            //Save all other settings
                                            Iterator<String> iterator = settings.keys();
                                            // Every remaining key is saved as a string, including
                                            // adnapostthreshold, which was also stored per user
                                            // above. The two timestamps are excluded because they
                                            // were already saved as longs.
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                if (!key.equals(SdkSetting.SETTINGS_SYNC_TIMESTAMP.getColumnName())
                                                        && !key.equals(SdkSetting.HTML_TIMESTAMP.getColumnName())) {
                                                    String value = settings.getString(key);

                                                    // Booleans are normalised in any letter case, so
                                                    // true, TRUE and True all become 1. The debug log
                                                    // level key that follows is skipped entirely on a
                                                    // debug-signed build. Otherwise it sets the logger
                                                    // level immediately and is then saved like any other
                                                    // key.
                                                    if (value.toLowerCase().equals("true"))
                                                        value = "1";
                                                    if (value.toLowerCase().equals("false"))
                                                        value = "0";
                                                    // do not allow VGD log level regular to be updated if debug key is used
                                                    if (key.toLowerCase().equals(SdkSetting.VGDSettingsDebugLogLevel.getColumnName()))
                                                        if (SystemUtils.isUsingDebugKey(this))
                                                            continue;
                                                        else
                                                            ExternalLogger.setLogLevel(Integer.parseInt(value));

                                                    // Example: a stored value of 3 becomes 72. A
                                                    // non-numeric value throws NumberFormatException,
                                                    // which ends the loop in the catch below with
                                                    // success already true from above.
                                                    if (key.equals(SdkSetting.ADNA_DELAY.getColumnName()))
                                                        value = Long.toString(Long.parseLong(value) * 24); // convert to hours

                                                    // don't allow rev code resolution order to be updated to an empty string
                                                    if (key.equals(SdkSetting.REV_GEOCODE_RESOLVE_ORDER.getColumnName()) && value != null && value.isEmpty())
                                                        continue;
                                                    else {
                                                        // A null value is stored as an empty string. An
                                                        // empty resolve order, by contrast, is not stored at
                                                        // all.
                                                        if (value == null)
                                                            value = "";
                                                    }
                                                    SdkSettingUtil.update(this, key, value);
                                                }
                                            }
                                        }
                                        // Reached whenever parsing and saving raise nothing,
                                        // including when the sync timestamp was not newer and
                                        // nothing was written.
                                        success = true;
                                    } catch (Exception ex) {
                                        // After an exception, success keeps the value it already
                                        // had: false if the exception came before the
                                        // newer-timestamp check, true if it came while keys were
                                        // being saved.
                                        ExternalLogger.ex(this, "ServiceUpdateSettings", "Error saving settings to local database in getSettings.", ex);
                                    }
                                }
                            } else {
                                ExternalLogger.w(this, "ServiceUpdateSettings", "response code not success:" + response.getResultcode());
                                success = false;
                            }
                        }
                    } else {
                        ExternalLogger.w(this, "ServiceUpdateSettings", "statusCode not ok:" + httpResult.getStatusCode());
                        success = false;
                    }
                }
            }
            if (success) {
                ExternalLogger.updateSettings(this); // update external logger's log level because it might have changed in the new settings
                Intent onServiceCallFailedIntent = new Intent(BROADCAST_SETTINGS_UPDATED);
                LocalBroadcastManager.getInstance(this).sendBroadcast(onServiceCallFailedIntent);
            } else {
                Intent onServiceCallFailedIntent = new Intent(BROADCAST_SETTINGS_UPDATE_FAILED);
                LocalBroadcastManager.getInstance(this).sendBroadcast(onServiceCallFailedIntent);
            }
        }

        // False when there is no connection, the request fails or is rejected, or the body is
        // unusable. True after a successful save, an accepted empty reply with earlier settings,
        // or a call inside the request window.
        return success;
    }

    private void setupAuthenticator() {
    }
}

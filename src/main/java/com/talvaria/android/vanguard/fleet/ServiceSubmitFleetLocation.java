/*
 * Sends one fleet position to the server as an HTTP PUT of JSON to the configured base URL plus
 * "/user/me/location". doServiceWork takes a FleetTrackingArguments from the intent extras under
 * TAG_FLEET_ARGS and hands it to submitFleetLocation, whose boolean becomes the service's result.
 * The request carries the device ID and the inherited authenticator, plus the active user token
 * only when OAuth2 is off. Success is judged by whether the response returned content; the status
 * code is only logged.
 */
package com.talvaria.android.vanguard.fleet;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HttpUrlUtility;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HttpUrlRequestResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceSubmitFleetLocation extends AsyncAuthenticatedServiceBase {


    /**
     * Extras key under which callers must put the FleetTrackingArguments parcelable.
     */
    public static final String TAG_FLEET_ARGS = "tag_fleet_args";

    public ServiceSubmitFleetLocation() {
        super("ServiceSubmitFleetLocation");
    }


    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent){
        ExternalLogger.d(this, "ServiceSubmitFleetLocation", "started");

        // Get service arguments
        if(intent != null) {
            // A null intent or missing extras makes the service return false without contacting
            // the server.
            final Bundle args = intent.getExtras();
            if(args != null){
                FleetTrackingArguments fleetTrackingArguments = args.getParcelable(TAG_FLEET_ARGS);
                return submitFleetLocation(fleetTrackingArguments);
            }
        }
        return false;
    }

    private boolean submitFleetLocation(FleetTrackingArguments args){
        // Stays empty when OAuth2 is enabled, so authentication then comes only from the
        // authenticator passed to HttpUrlUtility.
        String userSecret = "";

        // The user token is only sent when OAuth2 is disabled.
        if(!UserUtils.isOAuth2Enable(this)){
            userSecret = UserUtils.getActiveUserToken(this);
        }


        String deviceID = DeviceUtils.getDeviceID(this);
        // The base URL comes from settings; if the joined string is malformed, new URL throws and
        // the method returns false before any JSON is built.
        String urlString = SettingsUtils.getServiceBaseUrl(this) + "/user/me/location";

        ExternalLogger.d(this, "ServiceSubmitFleetLocation", "url:" + urlString);
        URL revisionURL;
        try {
            revisionURL = new URL(urlString);
        } catch (MalformedURLException e) {
            ExternalLogger.ex(this, "ServiceSubmitFleetLocation", "MalformedURLException", e);
            return false;
        }

        // Gson writes each field under its @SerializedName key, e.g. "speedMs" and
        // "recentRoutePolyline".
        String json = new Gson().toJson(args);

        ExternalLogger.d(this, "ServiceSubmitFleetLocation", "json:" + json);
        // Created before the try block so the catch block has an object on which to record the
        // IOException.
        HttpUrlRequestResult httpResult = new HttpUrlRequestResult();
        try {
            final HttpUrlUtility httpClient =
                    new HttpUrlUtility(this, revisionURL, authenticator, "PUT", deviceID, userSecret);
            // The JSON body must be added before finish, which sends the request and returns the
            // result.
            httpClient.addContentField(json);
            httpResult = httpClient.finish(this, SettingsUtils.getHttpLogger(this));
        } catch (IOException e1) {
            ExternalLogger.ex(this, "ServiceSubmitFleetLocation", "IO exception", e1);
            httpResult.setException(e1);
            return false;
        }
        // Any returned content counts as success, whatever the status code; a null result or null
        // content returns false.
        if(httpResult != null && httpResult.getReturnedContent() != null)
        {
            String resultString = httpResult.getReturnedContent();
            ExternalLogger.d(this, "ServiceSubmitFleetLocation", resultString);
            ExternalLogger.d(this, "ServiceSubmitFleetLocation", "status:" + httpResult.getStatusCode());
            return true;
        }
        else
        {
            ExternalLogger.w(this, "ServiceSubmitFleetLocation", "Looks like submit fleet failed");
            return false;
        }

    }



}

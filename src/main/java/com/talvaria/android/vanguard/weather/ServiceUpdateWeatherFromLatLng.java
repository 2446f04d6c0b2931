/*
 * Fetches current weather for a latitude and longitude and stores it in the local database.
 * Callers use the static updateWeatherFromLatLng, which puts the coordinates into an Intent and
 * starts this service. doServiceWork then reads them back, requests the JSON feed, parses the body
 * to a JSONObject and hands it to JSONParserWeather.parseJSONToDB. Feedback is sent and true is
 * returned only when that parse succeeds.
 */
package com.talvaria.android.vanguard.weather;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.json.JSONParserWeather;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.JSONUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import org.json.JSONObject;

public class ServiceUpdateWeatherFromLatLng extends AsyncServiceBase {

    private static final String TAG = ServiceUpdateWeatherFromLatLng.class.getSimpleName();

    /**
     * Entry point for callers; the coordinates travel as Intent extras under TAG_LATITUDE and
     * TAG_LONGITUDE, which doServiceWork reads back.
     */
    public static void updateWeatherFromLatLng(Context context, double latitude, double longitude) {

        Intent intent = new Intent(context, ServiceUpdateWeatherFromLatLng.class);

        intent.putExtra(TAG_LATITUDE, latitude);
        intent.putExtra(TAG_LONGITUDE, longitude);

        context.startService(intent);
    }

    /**
     * Extra keys shared by the starter method and doServiceWork; both sides must use the same
     * constants.
     */
    public final static String TAG_LATITUDE = "latitude";
    public final static String TAG_LONGITUDE = "longitude";

    public ServiceUpdateWeatherFromLatLng() {
        // TAG is passed to AsyncServiceBase as the service name.
        super(TAG);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {
        boolean success = false;
        HTTPRequestResult weatherResult;
        // Bundle.getDouble returns 0.0 for a missing key, so an Intent without coordinates queries
        // position 0,0 rather than failing.
        Double latitude = intent.getExtras().getDouble(TAG_LATITUDE);
        Double longitude = intent.getExtras().getDouble(TAG_LONGITUDE);
        // Coordinates are appended as "lat,lng" using Double.toString; for example 51.5 and -0.12
        // give "q=51.5,-0.12".
        String url = "https://www.worldweatheronline.com/feed/premium-weather-v2.ashx?key=YOUR_API_KEY&feedkey=YOUR_FEED_KEY&format=json&q=" + latitude.toString() + "," + longitude.toString();

        // Connectivity is checked against the journey-upload Wi-Fi-only preference, so weather is
        // not fetched over mobile data when that preference is on.
        if (HTTPUtils.isHTTPConnectionPossible(this, SettingsUtils.getJourneyUploadUseWifiOnly(this))) {
            weatherResult = HTTPUtils.processGETRequest(this, url, false, SettingsUtils.getHttpLogger(this));
            if (weatherResult != null && weatherResult.getException() == null) {
                if (weatherResult.getStatusCode() == 200) {
                    String stringResponse = StringUtils.convertStreamToString(this, weatherResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                    HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), stringResponse);
                    if (stringResponse != null) {
                        JSONObject jsonObject = JSONUtils.getJSONObjectFromString(this, stringResponse);
                        if (jsonObject != null) {
                            if (JSONParserWeather.parseJSONToDB(this, jsonObject)) {
                                // Feedback carries a fixed code and no data bundle and is sent
                                // only after the database write reports success.
                                sendServiceFeedback(resultReceiver, 217088, null);
                                success = true;
                            }
                        }
                    }
                }
            }
        }
        return success;
    }
}

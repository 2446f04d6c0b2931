/*
 * Converts a server response holding a "devices" array into RegisteredDevice objects built from
 * each entry's "did" and "dnn" strings. Every JSON error is logged through ExternalLogger and
 * parsing goes on where it can. A null response, a missing array or an empty array gives null,
 * while an array whose entries are all skipped gives an empty list.
 */
package com.talvaria.android.vanguard.json;

import android.content.Context;

import com.talvaria.android.vanguard.devices.RegisteredDevice;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserRegisteredDevices {
	private static final String logTag = JSONParserRegisteredDevices.class.getSimpleName();
	
	public static ArrayList<RegisteredDevice> parseDevicesToList(Context context, JSONObject response) {
		if(response == null) { return null; }
		
		JSONArray deviceObjects = null;
		try {
			deviceObjects = response.getJSONArray("devices");
		} catch(JSONException ex) {
			ExternalLogger.ex(context, logTag, "Unable to parse Device Objects from JSONArray", ex);
		}
		
		if(deviceObjects == null || deviceObjects.length() <= 0) { return null; }
		
		ArrayList<RegisteredDevice> parsedDevices = new ArrayList<RegisteredDevice>();
		
		for(int i = 0; i < deviceObjects.length(); i++) {
			JSONObject device = null;
			try {
				device = deviceObjects.getJSONObject(i);
			} catch (JSONException ex) {
				ExternalLogger.ex(context, logTag, "Unable to parse Device Object from JSON", ex);
			}
			
			// An element that cannot be read as an object is skipped.
			if(device == null) { continue; }
			
			String did = "";
			try {
				did = device.getString("did");
			} catch (JSONException ex) {
				ExternalLogger.ex(context, logTag, "Unable to parse Device ID from JSON", ex);
			}
			
			// A missing nickname leaves an empty string, so the device is still kept.
			String dnn = "";
			try {
				dnn = device.getString("dnn");
			} catch (JSONException ex) {
				ExternalLogger.ex(context, logTag, "Unable to parse Device Nickname from JSON", ex);
			}
			
			// Entries whose device ID is missing or blank are dropped.
			if(!StringUtils.isNullOrWhiteSpace(did)) {
				parsedDevices.add(new RegisteredDevice(did, dnn));
			}
		}
		
		return parsedDevices;
	}
}

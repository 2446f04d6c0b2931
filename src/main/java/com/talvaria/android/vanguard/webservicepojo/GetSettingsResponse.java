package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.JsonObject;

/**
 * Reply to the settings query. The settings object itself is read with org.json.
 */
public class GetSettingsResponse extends GenericResponse {

    private JsonObject settings;

    public JsonObject getSettings() {
        return settings;
    }
}

/*
 * Reads the current temperature and weather description out of a weather JSON payload and keeps
 * them in one local row, with _id 1, behind the weather content URI. parseJSONToDB walks data,
 * then current_condition[0], then temp_C and weatherDesc[0].value, checking each step for null
 * before going deeper. Nothing is stored unless both strings are non-blank. It then queries for
 * row 1 to choose between update and insert, so repeated calls overwrite that one row rather than
 * building up history.
 */
package com.talvaria.android.vanguard.json;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.wunelliutilities.JSONUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * methods to handle parsing of weather-related json data
 *
 */
public class JSONParserWeather 
{
    /**
     * Passed as the log tag to every JSONUtils lookup in this class.
     */
    private static final String logTag = JSONParserWeather.class.getSimpleName();
    
    /**
     * parse a weather object into the local database
     */
    public static boolean parseJSONToDB(Context context, JSONObject data)
    {
        // Stays false if any level of the JSON is missing, if either field is blank, or if the
        // write touched no row; only a stored row sets it to true.
        boolean hasParsed = false;
        
        //get description objects
        JSONObject dataObject = JSONUtils.getJSONObjectFromJSONObject(context, data, logTag, "data");
        if (dataObject != null)
        {
            JSONArray currentConditionArray = JSONUtils.getJSONArrayFromJSONObject(context, dataObject, logTag, "current_condition");
            if (currentConditionArray != null)
            {
                JSONObject currentConditionObject = JSONUtils.getJSONObjectFromJSONArray(context, currentConditionArray, logTag, 0);
                if (currentConditionObject != null)
                {
                    // Example:
                    // {"data":{"current_condition":[{"temp_C":"12","weatherDesc":[{"value":"Sunny"}]}]}}
                    // gives temperature "12" and description "Sunny"; only the first entry of each
                    // array is read, and later entries are ignored.
                    String currentTemperature = JSONUtils.getStringFromJSONObject(context, currentConditionObject, logTag, "temp_C");
                    
                    String currentDescription = null;
                    JSONObject weatherDescObject = null;
                    JSONArray weatherDescArray = JSONUtils.getJSONArrayFromJSONObject(context, currentConditionObject, logTag, "weatherDesc");
                    if (weatherDescArray != null)
                    {
                        weatherDescObject = JSONUtils.getJSONObjectFromJSONArray(context, weatherDescArray, logTag, 0);
                        if (weatherDescObject != null)
                        {
                            currentDescription = JSONUtils.getStringFromJSONObject(context, weatherDescObject, logTag, "value");
                        }
                    }
                    
                    // Both values are required, so a payload with a temperature but no description
                    // writes nothing and returns false.
                    if (!StringUtils.isNullOrWhiteSpace(currentTemperature) &&
                            !StringUtils.isNullOrWhiteSpace(currentDescription))
                    {
                        
                        //WEATHER ALREADY EXISTS
                        boolean weatherAlreadyExists = false;
                        // Only _id is projected because the cursor is used for its row count, not
                        // its contents.
                        String[] projection = new String[1]; 
                        projection[0] = "_id"; // get the count
                        Cursor returnCursor = context.getContentResolver().query(ContentProviderVanguard.CONTENT_URI_WEATHER, projection,
                                "_id = 1", null, null);
                        if (returnCursor.getCount() == 1)
                        {
                            weatherAlreadyExists = true;
                        }
                        returnCursor.close();
                        
                        //save result
                        ContentValues values = new ContentValues();
                        // Column a gets the save time in epoch milliseconds, so each successful
                        // parse refreshes it even when temperature and description are unchanged.
                        values.put("a", System.currentTimeMillis());
                        values.put("b", currentDescription);
                        values.put("c", currentTemperature);
                        
                        int affectedRows = 0;
                        // The update uses the same _id = 1 filter as the existence query, so it
                        // rewrites exactly the row that query found.
                        if (weatherAlreadyExists == true)
                        {
                            affectedRows = context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_WEATHER, values, 
                                    "_id = 1", null);
                        }
                        else
                        {
                            Uri uri = context.getContentResolver().insert(ContentProviderVanguard.CONTENT_URI_WEATHER, values);
                            String insertedUri = uri.getLastPathSegment();
                            // The new row id is read from the last segment of the returned URI;
                            // any positive id counts as one affected row, matching the row count
                            // that update returns.
                            int rowCount = Integer.parseInt(insertedUri);
                            if (rowCount > 0)
                            {
                                affectedRows = 1;
                            }
                        }
                       
                        if (affectedRows > 0)
                        {
                            hasParsed = true;
                        }
                    }

                }
            }

        }

        return hasParsed;
    }
}

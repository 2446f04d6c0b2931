/*
 * Wraps org.json getters so that a missing key, a wrong value type or a bad index gives null plus
 * a warning through ExternalLogger instead of a JSONException. The lookup methods label the
 * warning with the caller's tag, while getJSONObjectFromString uses this class's own TAG. Callers
 * therefore have to check every result for null.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json look-ups that log a failure and return null instead of throwing.
 */
public class JSONUtils
{
	private static final String TAG = JSONUtils.class.getSimpleName();

	public static JSONObject getJSONObjectFromJSONObject(Context context, JSONObject json, String tag, String key)
	{
		try
		{
			// Throws, and so returns null, when the key is absent or its value is not a JSON
			// object.
			return json.getJSONObject(key);
		}
		catch (JSONException e)
		{
			ExternalLogger.w(context, tag, "No JSON object for key " + key);
			return null;
		}
	}

	public static JSONArray getJSONArrayFromJSONObject(Context context, JSONObject json, String tag, String key)
	{
		try
		{
			// Likewise returns null when the value under the key is not an array.
			return json.getJSONArray(key);
		}
		catch (JSONException e)
		{
			ExternalLogger.w(context, tag, "No JSON array for key " + key);
			return null;
		}
	}

	public static JSONObject getJSONObjectFromJSONArray(Context context, JSONArray json, String tag, int index)
	{
		try
		{
			// An index outside 0 to length minus 1 also yields null here.
			return json.getJSONObject(index);
		}
		catch (JSONException e)
		{
			ExternalLogger.w(context, tag, "No JSON object at index " + index);
			return null;
		}
	}

	public static String getStringFromJSONObject(Context context, JSONObject json, String tag, String key)
	{
		try
		{
			return json.getString(key);
		}
		catch (JSONException e)
		{
			ExternalLogger.w(context, tag, "No JSON string for key " + key);
			return null;
		}
	}

	/**
	 * Tries to parse the text as an object first, then as an array; anything else, including a
	 * bare number or string, returns false.
	 */
	public static boolean isValidJson(String text)
	{
		try
		{
			new JSONObject(text);
		}
		catch (JSONException e)
		{
			try
			{
				new JSONArray(text);
			}
			catch (JSONException e2)
			{
				return false;
			}
		}
		// Reached once either parse succeeds.
		return true;
	}

	public static JSONObject getJSONObjectFromString(Context context, String text)
	{
		try
		{
			return new JSONObject(text);
		}
		catch (JSONException e)
		{
			// Logs the parser's message but not the rejected text itself.
			ExternalLogger.w(context, TAG, "Invalid JSON object: " + e.getMessage());
			return null;
		}
	}
}

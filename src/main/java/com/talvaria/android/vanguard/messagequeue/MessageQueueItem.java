/*
 * Holds one queued HTTP request: user id, path, method, headers, body, retry count, expiry and
 * creation time. It converts to and from a database row whose columns are "_id" and "a" through
 * "h". Headers are stored as a JSON object holding a "headers" array of headerKey/headerValue
 * pairs; addHeader appends to that array, and getHeaders flattens it into a map. As a
 * MessageQueueService.MessageQueueRequest, it is read by the queue service through the overridden
 * getters.
 */
package com.talvaria.android.vanguard.messagequeue;

import android.content.ContentValues;
import android.database.Cursor;

import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageQueueItem implements MessageQueueService.MessageQueueRequest {
    /**
     * Boxed so that an item never given an id leaves "_id" out of toContentValues.
     */
    private Integer id;
    private int userId;
    private String path;
    private String method;
    private JSONObject headersJson;
    private String request;
    private int retriedCount;
    private long expires;
    private long created;

    public MessageQueueItem() {}

    /**
     * A null cursor leaves every field at its default. Otherwise the cursor's current row is read,
     * so the caller must position the cursor first.
     */
    public MessageQueueItem(Cursor cursor) throws JSONException {
        if(cursor != null) {
            // extract the values from the cursor
            this.id = cursor.getInt(cursor.getColumnIndex("_id"));
            this.userId = cursor.getInt(cursor.getColumnIndex("a"));
            this.path = cursor.getString(cursor.getColumnIndex("b"));
            this.method = cursor.getString(cursor.getColumnIndex("c"));

            String headersAsString = cursor.getString(cursor.getColumnIndex("d"));
            // Null or blank header text gives an empty object; non-blank text that is not valid
            // JSON throws JSONException.
            if (StringUtils.isNullOrWhiteSpace(headersAsString))
                headersJson = new JSONObject();
            else
                headersJson = new JSONObject(headersAsString);

            this.request = cursor.getString(cursor.getColumnIndex("e"));
            this.retriedCount = cursor.getInt(cursor.getColumnIndex("f"));
            this.expires = cursor.getLong(cursor.getColumnIndex("g"));
            this.created = cursor.getLong(cursor.getColumnIndex("h"));
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        if (id != null)
            values.put("_id", id);
        values.put("a", getUserId());
        values.put("b", getPath());
        values.put("c", getMethod());
        // Headers are stored as JSON text, or null when none were ever set.
        values.put("d", headersJson == null ? null : headersJson.toString());
        values.put("e", getRequest());
        values.put("f", getRetriedCount());
        values.put("g", getExpires());
        values.put("h", getCreated());

        return values;
    }




    @Override
    public String toString() {
        // One "key:value" line per column, such as "c:POST", in whatever order the ContentValues
        // set yields.
        ContentValues values = this.toContentValues();
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, Object> entry : values.valueSet()){
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    @Override public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override public HashMap<String, String> getHeaders() throws JSONException {

        HashMap<String, String> headersAsMap = new HashMap<>();

        // an item without a headers array yields an empty map
        if(headersJson != null) {
            // optJSONArray returns null when "headers" is missing or is not an array, so such an
            // item yields an empty map rather than throwing.
            JSONArray keysAndValues = headersJson.optJSONArray("headers");
            if (keysAndValues != null) {
                for (int i = 0; i < keysAndValues.length(); i++) {
                    JSONObject keyAndValue = keysAndValues.getJSONObject(i);
                    // Entries missing either key are skipped. With duplicate keys the later entry
                    // wins: [{A,1},{A,2}] gives A=2.
                    if (keyAndValue != null && keyAndValue.has("headerKey") && keyAndValue.has("headerValue")) {
                        headersAsMap.put(keyAndValue.getString("headerKey"), keyAndValue.getString("headerValue"));
                    }
                }
            }
        }

        return headersAsMap;
    }

    public void addHeader(String headerKey, String headerValue) throws JSONException {

        if(this.headersJson == null)
            this.headersJson = new JSONObject();

        // get the headers array as a new one if we can't find one. This one will end up being wrapped up in the headersJson object if we created it here
        JSONArray keysAndValues;
        // A new pair is appended even if its key already exists, so both are stored, and
        // getHeaders keeps the last.
        if(!this.headersJson.has("headers"))
            keysAndValues = new JSONArray();
        else
            keysAndValues = this.headersJson.getJSONArray("headers");

        // create the new key-value -pair and add it to key-value -array
        JSONObject keyAndValue = new JSONObject();
        keyAndValue.put("headerKey", headerKey);
        keyAndValue.put("headerValue", headerValue);
        keysAndValues.put(keyAndValue);

        // put the modified keys-and-values array back to the JSONObject - this is needed in case this an add to a new JSONObject
        this.headersJson.put("headers", keysAndValues);

    }

    @Override public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    @Override public int getRetriedCount() {
        return retriedCount;
    }

    public void setRetriedCount(int retriedCount) {
        this.retriedCount = retriedCount;
    }

    @Override public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    @Override public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}

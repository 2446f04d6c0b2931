/*
 * Keeps outgoing HTTP requests as rows in a content provider and resends them from a background
 * service until they are delivered. The static enqueue methods write a row and then start the
 * service. Before writing, they can look for rows that match the request's path selection, or
 * delete them. Each run of doServiceWork deletes expired rows and loads the active user's rows
 * oldest first. It passes each row to processItem, which sends it with sendRequest and sorts it
 * into a sent list or a retry list. Only after the cursor has been walked are sent rows deleted
 * and retry rows updated. The retryCount field is shared by doServiceWork and processItem and caps
 * how many failures one run tolerates.
 */
package com.talvaria.android.vanguard.messagequeue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.ResultReceiver;
import android.util.Base64;

import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.sqlite.ProviderMessageQueue;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;

/**
 * MessageQueueService defines background service thread for undelivered custom HTTP requests
 */
public class MessageQueueService extends AsyncServiceBase
{
    public MessageQueueService() { super("MessageQueueService"); }

    /**
     * The service itself works on MessageQueueItem, built from a cursor row. Its path is passed to
     * new URL, so it must be a full URL. Its id and userId pick the row to update or delete and
     * the user whose credentials are sent.
     */
    public interface MessageQueueRequest
    {
        public int getId();

        public int getUserId();

        /**
         * Headers are stored in a form that can fail to parse as JSON. sendRequest then falls back
         * to an empty header map.
         */
        public HashMap<String, String> getHeaders() throws JSONException;

        public String getPath();

        public String getRequest();

        public String getMethod();

        public long getCreated();

        /**
         * Compared with System.currentTimeMillis, so this is epoch milliseconds.
         */
        public long getExpires();

        /**
         * Raised by one on each failed send in processItem and stored back through toContentValues
         * in updateItem.
         */
        public int getRetriedCount();

        public ContentValues toContentValues();

    }

    public static Intent getServiceStartIntent(Context context){
        return new Intent(context, MessageQueueService.class);
    }

    public static void startService(Context context){
        context.startService(getServiceStartIntent(context));
    }

    /**
     * Inserts with no duplicate check, so two calls queue two rows. Starting the service
     * afterwards means the new row is tried without waiting for another trigger.
     */
    public static void enqueueRequest(Context context, MessageQueueRequest request) {
        ExternalLogger.v(context, "enqueueRequest:" + request.toString());

        context.getContentResolver().insert(
                ProviderMessageQueue.getUriInsertItem(context),
                request.toContentValues()
        );

        MessageQueueService.startService(context);
    }

    /**
     * A null cursor counts as zero matches, so a failed query still enqueues the request.
     */
    public static void enqueueRequestIfNotExists(Context context, MessageQueueRequest request) {
        Cursor cursor = context.getContentResolver().query(
                ProviderMessageQueue.getUriGetItems(context),
                ProviderMessageQueue.getAllColumns(),
                ProviderMessageQueue.getPathSelection(),
                ProviderMessageQueue.getPathSelectionArgs(request),
                null
        );

        int count = cursor == null ? 0 : cursor.getCount();

        if (cursor != null) {
            cursor.close();
        }

        // If a match exists, the new request is dropped, but the service is still started so the
        // existing row gets another attempt.
        if (0 == count) {
            MessageQueueService.enqueueRequest(context, request);
        } else {
            //ensure already queued requests are processed
            MessageQueueService.startService(context);
        }
    }

    /**
     * Every row matching the path selection is removed first, so the new request replaces older
     * ones rather than sitting beside them. The delete count is only logged.
     */
    public static void enqueueRequestRemovingDuplicates(Context context, MessageQueueRequest request) {

        int count = context.getContentResolver().delete(
                ProviderMessageQueue.getUriDeleteItems(context),
                ProviderMessageQueue.getPathSelection(),
                ProviderMessageQueue.getPathSelectionArgs(request)
        );

        ExternalLogger.v(context,"enqueueRequestRemovingDuplicates deleted " + count + " items for request: " + request.toString());

        MessageQueueService.enqueueRequest(context, request);
    }


    /**
     * Failures counted in the current run. processItem increments it, and doServiceWork reads it
     * to stop the loop and to build its result.
     */
    private int retryCount;

    /**
     * Writes the item's current values back to the row chosen by its id, including the raised
     * retried count. A result of 1 means the row was found.
     */
    private int updateItem(MessageQueueRequest item){
        int updated = getContentResolver().update(
                ProviderMessageQueue.getUriUpdateItem(this),
                item.toContentValues(),
                ProviderMessageQueue.getIdSelection(),
                ProviderMessageQueue.getIdSelectionArgs(item)
        );

        ExternalLogger.v(this, "Update " + (1 == updated ? "OK" : "failed") + " for " + item.toString());

        return updated;
    }

    /**
     * Called only for items that got a 204, removing their row by id.
     */
    private int deleteItem(MessageQueueRequest item) {
        int deleted = getContentResolver().delete(
                ProviderMessageQueue.getUriDeleteItems(this),
                ProviderMessageQueue.getIdSelection(),
                ProviderMessageQueue.getIdSelectionArgs(item)
        );

        ExternalLogger.v(this, "Delete " + (1 == deleted ? "OK": "failed") + " for " + item.toString());

        return deleted;
    }

    /**
     * Runs before the query, so rows matched by the provider's expired selection are never loaded
     * or sent.
     */
    private int deleteExpired(){
        int deleted = getContentResolver().delete(
                ProviderMessageQueue.getUriDeleteItems(this),
                ProviderMessageQueue.getExpiredSelection(),
                ProviderMessageQueue.getExpiredSelectionArgs()
        );

        ExternalLogger.v(this, "Delete expired removed" + deleted + " items");

        return deleted;
    }

    /**
     * Monitors message queue for undelivered requests and retries sending them
     *
     * @param intent - service intent
     *
     */
    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {

        // Keeps any exception caught below so the return value can report failure after the cursor
        // is closed.
        Exception thrown = null;

        ExternalLogger.v(this, "Starting...");

        //Clear out stale messages
        deleteExpired();

        //Load queued items of the active user
        Cursor cursor = null;
        // Only the active user's rows are loaded. Rows of other users stay queued untouched during
        // this run.
        UserDataObject user = UserUtils.getActiveUser(this);

        try {
            cursor = getContentResolver().query(
                    ProviderMessageQueue.getUriGetItems(this),
                    ProviderMessageQueue.getAllColumns(),
                    ProviderMessageQueue.getUserSelection(),
                    ProviderMessageQueue.getUserSelectionArgs(user),
                    ProviderMessageQueue.getSortOrderOldestFirst()
            );

            // A null cursor is treated as an empty queue.
            int count = cursor == null ? 0 : cursor.getCount();

            ExternalLogger.v(this, "Found " + count + " items");

            if (count > 0) {

                LinkedList<MessageQueueItem> retryItems = new LinkedList<MessageQueueItem>();
                LinkedList<MessageQueueItem> sentItems = new LinkedList<MessageQueueItem>();

                // Reset for each run that finds items.
                retryCount = 0;

                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    // The check runs before each item, so the loop stops once the 11th failure has
                    // been counted. Rows not yet reached are left unchanged for a later run.
                    if (retryCount > 10) {
                        //TODO Retry Algorithm: What is maximum numbers of items to send at once?
                        ExternalLogger.w(this, "Quitting - too many retries");
                        break;
                    }
                    processItem(cursor, retryItems, sentItems);

                    cursor.moveToNext();
                }

                // Deletes and updates happen only after the loop ends. If an exception escapes the
                // loop, neither list is applied, so items already sent keep their rows and are
                // sent again next time.
                for (MessageQueueItem itemToDelete: sentItems) {
                    deleteItem(itemToDelete);
                }

                for (MessageQueueItem itemToUpdate: retryItems) {
                    updateItem(itemToUpdate);
                }

            }

        } catch (Exception e) {
            thrown = e;
            ExternalLogger.e(this, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // True only when nothing was thrown and fewer than 10 failures were counted. For example,
        // 3 failed sends give true and 10 give false.
        return (thrown == null && retryCount < 10);
    }

    /*
    Parse cursor into MessageQueueItem, attempt to send request, if success, move item to sentItems otherwise to retryItems
     */
    private void processItem(Cursor cursor, LinkedList<MessageQueueItem> retryItems, LinkedList<MessageQueueItem> sentItems) {
        // A row that cannot be parsed counts as a failure but goes into neither list. Its stored
        // retried count is unchanged, and it is read again on the next run.
        MessageQueueItem newItem;

        //build newItem
        try {
            newItem = new MessageQueueItem(cursor);
        } catch (JSONException e) {
            ExternalLogger.e(this, e.getMessage());
            retryCount++;
            return;
        }

        // An item that expires during the run is neither sent, deleted nor updated. It is left for
        // deleteExpired on a later run.
        if (newItem.getExpires() < System.currentTimeMillis()) {
            //skip expired items
            return;
        }

        try {
            ExternalLogger.v(this, "Attempting send: " + newItem.toString());
            int response = sendRequest(newItem);
            // Only 204 counts as delivered. Any other code, including -1 when no connection was
            // possible, raises the retried count and queues the item for update.
            if (204 == response) {
                ExternalLogger.v(this, "Send success");
                sentItems.add(newItem);
            } else {
                ExternalLogger.w(this, "Send failed - result code: " + response);
                //TODO Can items fail headers but still be valid? If so, would setRetriedCount fix them here or force them to be retried forever
                newItem.setRetriedCount(newItem.getRetriedCount() + 1);
                retryCount++;
                retryItems.add(newItem);
            }
        } catch (IOException e) {
            ExternalLogger.e(this, "Send Failed: " + e.getMessage());
            newItem.setRetriedCount(newItem.getRetriedCount() + 1);
            retryCount++;
            retryItems.add(newItem);
        }
    }

    /**
     * Returns the HTTP status, or -1 without opening a connection when HTTPUtils reports none is
     * possible. Any write or read IOException is rethrown only after the connection has been
     * disconnected.
     */
    private int sendRequest(MessageQueueItem request) throws IOException{

        PrintStream output = null;
        int responseCode = -1;
        IOException thrown = null;

        if (HTTPUtils.isHTTPConnectionPossible(this, false)) {

            HttpURLConnection connection = (HttpURLConnection) new URL(request.getPath()).openConnection();

            HashMap<String, String> headers;
            try {
                // Headers that can't be read still allow the request to go out, carrying only the
                // Authorization header if a user is found.
                headers = request.getHeaders();
            } catch (JSONException e) {
                //TODO Should requests with unreadable headers be removed from queue?
                ExternalLogger.e(this, e.getMessage());
                headers = new HashMap<>();
            }

            // Credentials come from the user stored on the item, not the active user. With no
            // matching user, no Authorization header is added.
            UserDataObject user = UserUtils.getUserById(this, request.getUserId());
            if (user != null) {
                String authHash;
                authHash = "Basic " +
                        Base64.encodeToString(
                                (user.getUserToken() + ":" + user.getAccessGuid()).getBytes(),
                                Base64.NO_WRAP
                        );

                // Overwrites any Authorization entry that came from the stored headers.
                headers.put("Authorization", authHash);
            }

            for(String key : headers.keySet()) {
                connection.setRequestProperty(key,
                        headers.get(key));
            }
            connection.setRequestMethod(request.getMethod());

            try {

                String request_json =   request.getRequest();
                // A blank or null body means no output stream is opened, and the request is sent
                // without a body.
                if (!StringUtils.isNullOrWhiteSpace(request_json)) {
                    connection.setDoOutput(true);
                    // streaming length is in bytes, as written by the PrintStream below
                    connection.setFixedLengthStreamingMode(request_json.getBytes().length);

                    // PrintStream encodes with the platform default charset, the same one
                    // getBytes() used above, so the bytes written match the fixed length declared.
                    output = new PrintStream(new BufferedOutputStream(connection.getOutputStream()));
                    output.print(request_json);
                    output.flush();
                }
            } catch (IOException e) {
                thrown = e;
            } finally {
                try {
                    // The response code is still read after a write failure, so a status can be
                    // recorded. If both steps fail, the write exception is the one kept.
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    if (thrown == null) {
                        thrown = e;
                    }
                } finally {
                    connection.disconnect();
                    if (output != null){
                        output.close();
                    }
                }
            }
            // When rethrown, the response code read above is discarded and processItem treats the
            // item as a failure.
            if (thrown != null){
                throw thrown;
            }
        }
        return responseCode;
    }
}

/*
 * Logs each HTTP exchange: the request line and headers first, then the status, headers and
 * elapsed time, for either Apache HttpClient or HttpURLConnection calls. Each logStart records
 * startTime, and the matching logStop measures from it. Calls on one instance must therefore go
 * start, then stop, and overlapping requests that share an instance would mix their timings.
 * logResult is static and logs the body only when a logger instance is passed, so a null logger
 * suppresses it.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.HttpURLConnection;

/**
 * Writes the HTTP conversation to the ExternalLogger when HTTP logging is on. The Authorization
 * value is not written.
 */
public class HTTPLogger {

    private static final String TAG = "HTTPLogger";

    private final Context context;
    private long startTime;

    public HTTPLogger(Context context) {
        this.context = context;
    }

    public static void logResult(Context context, HTTPLogger logger, String result) {
        if (logger != null)
            ExternalLogger.d(context, TAG, "Response body: " + result);
    }

    public void logStart(HttpUriRequest request) {
        startTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("Request: ").append(request.getMethod()).append(' ').append(request.getURI());
        // Header values are copied as they are, except a header named Authorization in any letter
        // case, whose value is replaced by three asterisks.
        for (Header header : request.getAllHeaders())
            sb.append('\n').append(header.getName()).append(": ")
                    .append("Authorization".equalsIgnoreCase(header.getName()) ? "***" : header.getValue());
        ExternalLogger.d(context, TAG, sb.toString());
    }

    public void logStop(HttpResponse response) {
        // Even with no response, the elapsed time since logStart is logged.
        if (response == null) {
            ExternalLogger.d(context, TAG, "No response after " + elapsed() + " ms");
            return;
        }
        StringBuilder sb = new StringBuilder("Response: ").append(response.getStatusLine()).append(" after ").append(elapsed()).append(" ms");
        for (Header header : response.getAllHeaders())
            sb.append('\n').append(header.getName()).append(": ").append(header.getValue());
        ExternalLogger.d(context, TAG, sb.toString());
    }

    /**
     * Only the method and URL are logged here; request headers are not read from the connection.
     */
    public void logStart(HttpURLConnection connection) {
        startTime = System.currentTimeMillis();
        ExternalLogger.d(context, TAG, "Request: " + connection.getRequestMethod() + " " + connection.getURL());
    }

    /**
     * Writes the status, URL, elapsed time, the whole header map and the body text as one log
     * entry.
     */
    public void logStop(HttpURLConnection connection, HttpUrlRequestResult result) {
        ExternalLogger.d(context, TAG, "Response: " + result.getStatusCode() + " from " + connection.getURL()
                + " after " + elapsed() + " ms\n" + result.getHeaders() + "\n" + result.getReturnedContent());
    }

    /**
     * Milliseconds since the last logStart on this instance; if none ran, startTime is 0 and this
     * returns the full epoch time.
     */
    private long elapsed() {
        return System.currentTimeMillis() - startTime;
    }
}

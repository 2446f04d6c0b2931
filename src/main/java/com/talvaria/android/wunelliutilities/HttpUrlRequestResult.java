/*
 * Holder that a caller fills through setters after an HttpURLConnection call; HTTPLogger.logStop
 * reads the status, headers and body text from it.
 */
package com.talvaria.android.wunelliutilities;

import java.util.List;
import java.util.Map;

/**
 * Outcome of a request made with HttpURLConnection: status, response headers and the body as text.
 */
public class HttpUrlRequestResult {

    private int statusCode;
    /**
     * Maps each header name to its values, the same shape as HttpURLConnection.getHeaderFields.
     */
    private Map<String, List<String>> headers;
    /**
     * The body is kept as a String, so it is decoded from bytes before it is stored here.
     */
    private String returnedContent;
    private Exception exception;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getReturnedContent() {
        return returnedContent;
    }

    public void setReturnedContent(String returnedContent) {
        this.returnedContent = returnedContent;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}

package com.talvaria.android.wunelliutilities;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Outcome of an HTTP request. The body stream can be read once; getBytes reads and keeps it, after
 * which getStream serves the kept bytes again.
 */
public class HTTPRequestResult {

    private int statusCode;
    private InputStream stream;
    private byte[] bytes;
    private Header[] headers;
    private Exception exception;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public InputStream getStream() {
        return bytes != null ? new ByteArrayInputStream(bytes) : stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
        this.bytes = null;
    }

    /**
     * @return the body, or null when there is none.
     */
    public byte[] getBytes() {
        if (bytes == null && stream != null) {
            try (InputStream in = stream) {
                bytes = IOUtils.toByteArray(in);
            } catch (IOException e) {
                exception = e;
                stream = null;
            }
        }
        return bytes;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}

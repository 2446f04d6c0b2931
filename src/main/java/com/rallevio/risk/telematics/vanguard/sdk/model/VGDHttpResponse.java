/*
 * Holds a finished HTTP exchange as url, status code, a flat header map, MIME type and raw body
 * bytes. responseFrom builds one from an OkHttp Response but takes the body bytes from the caller,
 * since an OkHttp response body can be read only once.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;

public class VGDHttpResponse {
    String url;
    int statusCode;
    Map<String, String> headers;
    String MIMEType;
    byte[] body;

    public VGDHttpResponse(String url, int statusCode, Map<String, String> headers, String MIMEType, byte[] body) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers;
        this.MIMEType = MIMEType;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getMIMEType() {
        return MIMEType;
    }

    public void setMIMEType(String MIMEType) {
        this.MIMEType = MIMEType;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }


    public static VGDHttpResponse responseFrom(String url, Response response, byte[] result) throws IOException {

        // MIMEType is the raw Content-Type value, including any parameters such as a charset, and
        // null when the header is absent.
        return new VGDHttpResponse(url, response.code(), toHeaderMap(response.headers()), response.header("Content-Type"), result);
    }

    /**
     * Flattens OkHttp headers to one value per name; headers.get returns the last value, so two
     * Set-Cookie lines a then b leave only b. A null Headers gives an empty map, never null.
     */
    private static Map<String, String> toHeaderMap(Headers headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {

            for (String s : headers.names()) {
                if (s != null) {
                    if (headers.get(s) != null) {
                        map.put(s, headers.get(s));
                    }
                }
            }
        }
        return map;
    }
}

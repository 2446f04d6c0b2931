/*
 * Describes one HTTP call as method, relative uri, headers, body and timeout, and builds its
 * absolute URL from the service base URL held in settings. IVGDApiService.sendRequest takes such a
 * request. The fields are package-private and unchecked, so the constructor and setters accept
 * nulls and any timeout.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import android.content.Context;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class VGDHttpRequest {
    Method method;
    String uri; // This will be concatenated with the settings BaseUrl
    Map<String, String> headers;
    byte[] body;
    int timeoutInSeconds;

    public VGDHttpRequest(Method method, String uri, Map<String, String> headers, byte[] body, int timeoutInSeconds) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.body = body;
        this.timeoutInSeconds = timeoutInSeconds;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    public void setTimeoutInSeconds(int timeoutInSeconds) {
        this.timeoutInSeconds = timeoutInSeconds;
    }

    /**
     * Throws IllegalArgumentException before building anything when StringUtils.isNullOrWhiteSpace
     * flags the base URL or the uri, or when java.net.URL cannot parse the base URL.
     */
    public String getUrl(Context context){
        String serviceBaseUrl = SettingsUtils.getServiceBaseUrl(context);
        if (StringUtils.isNullOrWhiteSpace(serviceBaseUrl)){
            throw new IllegalArgumentException("Missing base service url");
        }

        if (StringUtils.isNullOrWhiteSpace(getUri())){
            throw new IllegalArgumentException("Missing rest service uri");
        }

        URL url = null;
        try {
            url = new URL(serviceBaseUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid hostname");
        }

        if (url.getPort() == -1){
            return String.format("%s://%s/%s", url.getProtocol(), url.getHost(), getUri());
        }

        return String.format("%s://%s:%d/%s", url.getProtocol(), url.getHost(), url.getPort(), getUri());
    }

    public enum Method {
        POST,
        PUT,
        GET,
        HEAD,
        OPTIONS,
        CONNECT,
        TRACE,
        DELETE;
    }
}

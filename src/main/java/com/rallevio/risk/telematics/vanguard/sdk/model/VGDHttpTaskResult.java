/*
 * Holds the outcome of one HTTP task as a response and an error together. The constructor and
 * setters store whatever they are passed, including null, and do not check which of the two is
 * set.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;

import java.io.Serializable;

public class VGDHttpTaskResult implements Serializable {
    VGDHttpResponse response;
    VGDError error;

    public VGDHttpTaskResult(VGDHttpResponse response, VGDError error) {
        this.response = response;
        this.error = error;
    }

    public VGDHttpResponse getResponse() {
        return response;
    }

    public void setResponse(VGDHttpResponse response) {
        this.response = response;
    }

    public VGDError getError() {
        return error;
    }

    public void setError(VGDError error) {
        this.error = error;
    }
}

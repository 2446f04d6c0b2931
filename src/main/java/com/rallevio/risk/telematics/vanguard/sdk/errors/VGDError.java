/*
 * Carries an error as a nullable Integer code with a message and a domain string. The one- and
 * two-argument constructors delegate to the three-argument one and fill the missing parts with
 * empty strings, so an error built from a code alone reports "" rather than null for them. Every
 * field stays mutable through its setter.
 */
package com.rallevio.risk.telematics.vanguard.sdk.errors;

public class VGDError {
    private Integer errorCode;
    private String errorMessage;
    private String errorDomain;

    public VGDError(Integer errorCode) {
        this(errorCode, "", "");
    }

    public VGDError(Integer errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public VGDError(Integer errorCode, String errorMessage, String errorDomain) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDomain = errorDomain;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    public void setErrorDomain(String errorDomain) {
        this.errorDomain = errorDomain;
    }

    @Override
    public String toString() {
        // For new VGDError(7) this gives VGDError{errorCode=7, errorMessage='', errorDomain=''}; a
        // null code prints as null.
        return "VGDError{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", errorDomain='" + errorDomain + '\'' +
                '}';
    }
}

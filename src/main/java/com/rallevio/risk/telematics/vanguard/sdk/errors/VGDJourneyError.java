/*
 * Pairs a VGDJourneyErrorReason with a message in a mutable holder. The no-argument constructor
 * leaves both fields null until a setter or a set overload fills them.
 */
package com.rallevio.risk.telematics.vanguard.sdk.errors;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;

public class VGDJourneyError {
    private VGDJourneyErrorReason error;
    private String message;

    public VGDJourneyError() {}

    public VGDJourneyError(VGDJourneyErrorReason error, String message) {
        this.error = error;
        this.message = message;
    }

    public VGDJourneyErrorReason getError() {return error;}
    public void setError(VGDJourneyErrorReason error) {this.error = error;}

    public String getMessage() {return message;}
    public void setMessage(String message) {this.message = message;}

    /**
     * Copies both fields from value into this instance, so code already holding this object sees
     * the change; a null value leaves both fields as they were.
     */
    public void set(VGDJourneyError value){
        if (value != null){
            setError(value.getError());
            setMessage((value.getMessage()));
        }
    }

    /**
     * Unlike the copying overload, this always overwrites both fields, even with null.
     */
    public void set(VGDJourneyErrorReason error, String message){
        setError(error);
        setMessage(message);
    }
}

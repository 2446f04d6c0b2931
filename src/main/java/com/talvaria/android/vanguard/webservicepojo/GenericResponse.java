package com.talvaria.android.vanguard.webservicepojo;

/**
 * Base of the service replies: resultcode 1 means success, resultmessage is passed to the UI.
 */
public class GenericResponse {

    private int resultcode;
    private String resultmessage;

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public String getResultmessage() {
        return resultmessage;
    }

    public void setResultmessage(String resultmessage) {
        this.resultmessage = resultmessage;
    }
}

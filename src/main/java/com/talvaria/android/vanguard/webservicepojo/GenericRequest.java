package com.talvaria.android.vanguard.webservicepojo;

/**
 * Base of the device-level requests. A null client id is left out of the JSON.
 */
public class GenericRequest {

    private Integer clientid;
    private String deviceid;

    public void setClientid(Integer clientid) {
        this.clientid = clientid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}

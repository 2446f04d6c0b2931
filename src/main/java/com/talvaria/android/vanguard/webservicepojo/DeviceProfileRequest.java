/*
 * Mutable request body for the device profile, filled through setters and carrying the client and
 * device ids inherited from GenericRequest.
 */
package com.talvaria.android.vanguard.webservicepojo;

/**
 * Registers the device profile; type 1 is a phone.
 */
public class DeviceProfileRequest extends GenericRequest {

    /**
     * A primitive int, so a type that is never set is sent as 0 rather than left out.
     */
    private int type;
    private String os;
    private String manufacturer;
    private String model;
    private String firmware;
    private String build;
    private String nickname;
    /**
     * A boxed Integer, so the app id can stay null when unset, unlike the primitive type field.
     */
    private Integer appid;
    private String locale;
    private String pushtoken;

    public void setType(int type) {
        this.type = type;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAppid(Integer appid) {
        this.appid = appid;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }
}

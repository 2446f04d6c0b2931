package com.talvaria.android.vanguard.webservicepojo;

/**
 * Asks the service to send a password reminder; appid is sent only when set.
 */
public class ForgotPasswordRequest extends GenericRequest {

    private String login;
    private String email;
    private Integer appid;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAppid(Integer appid) {
        this.appid = appid;
    }
}

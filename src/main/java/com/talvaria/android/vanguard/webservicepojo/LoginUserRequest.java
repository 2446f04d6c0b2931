/*
 * Request body for the legacy login, adding the login name, email, password, push token, wanted
 * stat types and app id to the ids from GenericRequest.
 */
package com.talvaria.android.vanguard.webservicepojo;

import java.util.List;

/**
 * Legacy login. stats lists the stat types to return; appid is sent only when set.
 */
public class LoginUserRequest extends GenericRequest {

    private String pushtoken;
    private String login;
    private String email;
    private String password;
    /**
     * The stat type codes are integers; setStats stores the list reference as given, so later
     * changes to that list show in the request.
     */
    private List<Integer> stats;
    private Integer appid;

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStats(List<Integer> stats) {
        this.stats = stats;
    }

    public void setAppid(Integer appid) {
        this.appid = appid;
    }
}

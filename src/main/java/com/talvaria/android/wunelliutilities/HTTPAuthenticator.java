package com.talvaria.android.wunelliutilities;

/**
 * Credentials for a web service call: an OAuth2 access token (sent as Bearer) or a user token and
 * access GUID (sent as Basic). Whatever is not given stays null.
 */
public class HTTPAuthenticator {

    private String accessToken;
    private String userName;
    private String password;

    public HTTPAuthenticator(String accessToken) {
        this.accessToken = accessToken;
    }

    public HTTPAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}

/*
 * Holds process-wide session state (whether the user is anonymous, plus the active user's id and
 * token) in one lazily created shared instance whose fields start as false, 0 and null until the
 * setters run.
 */
package com.talvaria.android.vanguard.singletons;

public class Globals {
    private static Globals instance;

    private boolean userAnom;

    private long activeUserId;
    private String activeUserToken;

    private Globals(){}

    /**
     * Synchronized so two threads making the first call at once cannot each create an instance;
     * every later call returns the same object.
     */
    public static synchronized Globals getInstance(){
        if(instance==null){
            instance = new Globals();
        }
        return instance;
    }

    public boolean isUserAnom() {
        return userAnom;
    }

    public void setUserAnom(boolean userAnom) {
        this.userAnom = userAnom;
    }

    public long getActiveUserId() {
        return this.activeUserId;
    }

    public void setActiveUserId(long activeUserId) {
        this.activeUserId = activeUserId;
    }

    public String getActiveUserToken() {
        return activeUserToken;
    }

    public void setActiveUserToken(String activeUserToken) {
        this.activeUserToken = activeUserToken;
    }
}

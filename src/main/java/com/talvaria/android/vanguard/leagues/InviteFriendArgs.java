/*
 * Holds a context and the invite request for AsyncTaskInviteFriend, which reads the request from
 * its first argument and sends it as the JSON body.
 */
package com.talvaria.android.vanguard.leagues;

import android.content.Context;

import com.talvaria.android.vanguard.webservicepojo.InviteRequest;

/**
 * arguments used when sending a friend invite
 *
 */
public class InviteFriendArgs 
{
    private Context context;
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    
    private InviteRequest objRequest;
    public InviteRequest getObjRequest() {
        return objRequest;
    }
    public void setObjRequest(InviteRequest objRequest) {
        this.objRequest = objRequest;
    }
}

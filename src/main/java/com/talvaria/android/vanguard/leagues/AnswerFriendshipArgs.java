/*
 * Carries a context and the friendship-answer request into AsyncTaskAnswerRequest, which reads the
 * request from its first argument.
 */
package com.talvaria.android.vanguard.leagues;

import android.content.Context;

import com.talvaria.android.vanguard.webservicepojo.AnswerFriendshipRequest;

/**
 * objects used when asynchronously answering a friend request
 * 
 *
 */
public class AnswerFriendshipArgs 
{
    private Context context;
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * Sent as the JSON body once the task has added the user token, which it does only when OAuth2
     * is off.
     */
    private AnswerFriendshipRequest objRequest;
    public AnswerFriendshipRequest getObjRequest() {
        return objRequest;
    }
    public void setObjRequest(AnswerFriendshipRequest objRequest) {
        this.objRequest = objRequest;
    }
}

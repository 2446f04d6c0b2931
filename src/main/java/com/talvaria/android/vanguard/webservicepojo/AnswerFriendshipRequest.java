/*
 * Request body for answering a friendship request. It adds a friendship id and a boolean answer to
 * the GenericUserRequest fields; Gson writes them under the keys friendshipid and isfriend, not
 * the accessor names.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

@SuppressWarnings("ALL")
public class AnswerFriendshipRequest extends GenericUserRequest {

    @Expose
    private int friendshipid;
    @Expose
    private boolean isfriend;

    public int getFriendshipId() {
        return friendshipid;
    }

    public void setFriendshipId(int friendshipId) {
        this.friendshipid = friendshipId;
    }

    public boolean getAnswer() {
        return isfriend;
    }

    public void setAnswer(boolean isFriendAnswer) {
        this.isfriend = isFriendAnswer;
    }

}

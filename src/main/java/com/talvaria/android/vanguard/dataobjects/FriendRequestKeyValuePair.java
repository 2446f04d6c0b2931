package com.talvaria.android.vanguard.dataobjects;

import lombok.Getter;
import lombok.Setter;

/**
 * A pending friend request: the friendship id and the name of the requester.
 */
@Getter
@Setter
public class FriendRequestKeyValuePair {

    private int key;
    private String value;
}

/*
 * Holds the arguments for an INVITE_MULTIPLE_FRIENDS request; the constructor keeps the given list
 * references, so later changes to those lists show up in the JSON, and JSONFactory omits a list
 * that is null or empty.
 */
package com.talvaria.android.vanguard.json;

import java.util.List;

public class ArgsFriendMultipleInvite {
	private int userID;
	private List<String> emails;
	private List<String> nicknames;
	
	public ArgsFriendMultipleInvite(int userID, List<String> emails, List<String> nicknames) {
		this.userID = userID;
		this.emails = emails;
		this.nicknames = nicknames;
	}
	
	public int getUserID() { return userID; }
	public List<String> getEmails() { return emails; }
	public List<String> getNicknames() { return nicknames; }
}

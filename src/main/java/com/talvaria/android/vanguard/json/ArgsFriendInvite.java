/*
 * Holds the arguments for an INVITE_FRIENDS request; JSONFactory quotes the user ID and escapes
 * the email and nickname, so a null one is sent as the text null.
 */
package com.talvaria.android.vanguard.json;

public class ArgsFriendInvite {
	private int userID;
	private String email;
	private String nickname;
	
	public ArgsFriendInvite(int userID, String email, String nickname) {
		this.userID = userID;
		this.email = email;
		this.nickname = nickname;
	}
	
	public int getUserID() { return userID; }
	public String getEmail() { return email; }
	public String getNickname() { return nickname; }
}

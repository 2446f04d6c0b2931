/*
 * Holds the arguments for an INVITE_ANSWER request; JSONFactory sends both IDs as quoted strings
 * and the answer as "1" for true or "0" for false.
 */
package com.talvaria.android.vanguard.json;

public class ArgsFriendAnswer {
	private int userID;
	private int ruid;
	private boolean answer;
	
	public ArgsFriendAnswer(int userID, int ruid, boolean answer) {
		this.userID = userID;
		this.ruid = ruid;
		this.answer = answer;
	}
	
	public int getUserID() { return userID; }
	public int getRuid() { return ruid; }
	public boolean getAnswer() { return answer; }
}

/*
 * Immutable pair of a badge ID and a journey ID, both fixed by the constructor and only read
 * afterwards.
 */
package com.talvaria.android.vanguard.json;

public class ArgsBadge {
	private int badgeID;
	private long journeyID;
	
	public ArgsBadge(int badgeID, long journeyID) {
		this.badgeID = badgeID;
		this.journeyID = journeyID;
	}
	
	public int getBadgeID() { return badgeID; }
	public long getJourneyID() { return journeyID; }
}

/*
 * Pairs a journey ID with a database Cursor; the class only holds the Cursor reference and never
 * moves, reads or closes it.
 */
package com.talvaria.android.vanguard.json;

import android.database.Cursor;

public class ArgsSendTransmission {
	private long journeyID;
	private Cursor data;
	
	public ArgsSendTransmission(long journeyID, Cursor data) {
		this.journeyID = journeyID;
		this.data = data;
	}
	
	public long getJourneyID() { return journeyID; }
	public Cursor getData() { return data; }
}

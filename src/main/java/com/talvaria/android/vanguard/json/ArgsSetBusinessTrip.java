/*
 * Holds the arguments for a SET_BUSINESS_TRIP request; JSONFactory sends the journey ID quoted and
 * the flag as "1" or "0".
 */
package com.talvaria.android.vanguard.json;

public class ArgsSetBusinessTrip {
	private boolean isBusinessTrip;
	private long journeyID;
	
	public ArgsSetBusinessTrip(boolean isBusinessTrip, long journeyID) {
		this.isBusinessTrip = isBusinessTrip;
		this.journeyID = journeyID;
	}
	
	public boolean getIsBusinessTrip() { return isBusinessTrip; }
	public long getJourneyID() { return journeyID; }
}

/*
 * Immutable record of a journey ID, start and stop times, three counts and two flags, all set once
 * by the constructor. Every value is stored exactly as given, with no range checks, so a stop time
 * earlier than the start time or a negative count passes through unchanged.
 */
package com.talvaria.android.vanguard.json;

public class ArgsScoreJourney {
	private long journeyID;
	private long startTime;
	private long stopTime;
	private int transmissionCount;
	private int callsMade;
	private int callsReceived;
	private boolean autostart;
	private boolean autostop;
	
	public ArgsScoreJourney(long journeyID, long startTime, long stopTime, int transmissionCount, int callsMade, int callsReceived, boolean autostart, boolean autostop) {
		this.journeyID = journeyID;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.transmissionCount = transmissionCount;
		this.callsMade = callsMade;
		this.callsReceived = callsReceived;
		this.autostart = autostart;
		this.autostop = autostop;
	}
	
	public long getJourneyID() { return journeyID; }
	public long getStartTime() { return startTime; }
	public long getStopTime() { return stopTime; }
	public int getTransmissionCount() { return transmissionCount; }
	public int getCallsMade() { return callsMade; }
	public int getCallsReceived() { return callsReceived; }
	public boolean getAutostart() { return autostart; }
	public boolean getAutostop() { return autostop; }
}

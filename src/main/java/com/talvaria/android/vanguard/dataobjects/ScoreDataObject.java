/*
 * Holds an overall score, a text narrative and six component values as one mutable object, set
 * either all at once through the full constructor or field by field through the setters. Nothing
 * here derives score from the components; each value is stored exactly as given.
 */
package com.talvaria.android.vanguard.dataobjects;

public class ScoreDataObject {
	
	double score;
	String narrative;
	double speedAdherence;
	double roadType;
	double smoothness;
	double roadFamiliarity;
	double timeOfDay;
	double consistency;

	
	/**
	 * Argument order must match the field order: seven of the eight parameters are double, so
	 * swapped values compile and are stored in the wrong field.
	 */
	public ScoreDataObject(double score, String narrative, double speedAdherence, double roadType, double smoothness, double roadFamiliarity, double timeOfDay, double consistency) {
		super();
		this.score = score;
		this.narrative = narrative;
		this.speedAdherence = speedAdherence;
		this.roadType = roadType;
		this.smoothness = smoothness;
		this.roadFamiliarity = roadFamiliarity;
		this.timeOfDay = timeOfDay;
		this.consistency = consistency;
	}
	
	
	
	

	/**
	 * Leaves every number at 0.0 and narrative null until the setters fill them.
	 */
	public ScoreDataObject() {
		super();
	}





	public double getScore() {
		return score;
	}


	public void setScore(double score) {
		this.score = score;
	}


	public String getNarrative() {
		return narrative;
	}


	public void setNarrative(String narrative) {
		this.narrative = narrative;
	}


	public double getSpeedAdherence() {
		return speedAdherence;
	}


	public void setSpeedAdherence(double speedAdherence) {
		this.speedAdherence = speedAdherence;
	}


	public double getRoadType() {
		return roadType;
	}


	public void setRoadType(double roadType) {
		this.roadType = roadType;
	}


	public double getSmoothness() { 
		return smoothness;
	}


	public void setSmoothness(double smoothness) {
		this.smoothness = smoothness;
	}


	public double getRoadFamiliarity() {
		return roadFamiliarity;
	}


	public void setRoadFamiliarity(double roadFamiliarity) {
		this.roadFamiliarity = roadFamiliarity;
	}


	public double getTimeOfDay() {
		return timeOfDay;
	}


	public void setTimeOfDay(double timeOfDay) {
		this.timeOfDay = timeOfDay;
	}


	public double getConsistency() {
		return consistency;
	}


	public void setConsistency(double consistency) {
		this.consistency = consistency;
	}
	
	
	
	
	
	

}

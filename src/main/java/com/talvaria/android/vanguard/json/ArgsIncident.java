/*
 * Collects incident details for a SEND_INCIDENT_DETAILS request: four identity fields are fixed by
 * the constructor, while notes, coordinates and incident type are optional and set afterwards.
 * JSONFactory leaves out each optional value that is still unset.
 */
package com.talvaria.android.vanguard.json;

public class ArgsIncident {
	private String deviceID;
	private String customerName;
	private String customerContact;
	private String email;
	private String notes;
	/**
	 * -1 marks a coordinate as unset; JSONFactory compares against -1.0, so a real coordinate of
	 * exactly -1.0 is left out as well.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private int incidentType = -1;
	
	public ArgsIncident(String deviceID, String customerName, String customerContact, String email) {
		this.deviceID = deviceID;
		this.customerName = customerName;
		this.customerContact = customerContact;
		this.email = email;
	}
	
	public String getDeviceID() { return deviceID; }
	public String getCustomerName() { return customerName; }
	public String getCustomerContact() { return customerContact; }
	public String getEmail() { return email; }
	
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	
	/**
	 * Returns the int widened to long, so the -1 default still reads as -1.
	 */
	public long getIncidentType() { return incidentType; }
	public void setIncidentType(int incidentType) { this.incidentType = incidentType; }
}

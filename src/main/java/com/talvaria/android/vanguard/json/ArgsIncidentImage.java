/*
 * Shared by SEND_INCIDENT_IMAGE and SEND_INCIDENT_COMPLETED requests; the completion request sends
 * only the device and incident IDs and ignores the image text.
 */
package com.talvaria.android.vanguard.json;

public class ArgsIncidentImage {
	private String deviceID;
	private int incidentID;
	private String imageBase64String;
	
	public ArgsIncidentImage(String deviceID, int incidentID, String incidentImage) {
		this.deviceID = deviceID;
		this.incidentID = incidentID;
		this.imageBase64String = incidentImage;
	}
	
	public String getDeviceID() { return deviceID; }
	public int getIncidentID() { return incidentID; }
	public String getImageBase64String() { return imageBase64String; }
}

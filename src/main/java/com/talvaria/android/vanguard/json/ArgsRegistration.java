/*
 * Holds the arguments for an ADD_REGISTRATION request, all as strings. JSONFactory escapes every
 * field, adds the device ID and device name itself, and writes postcode before gender, in a
 * different order from the constructor.
 */
package com.talvaria.android.vanguard.json;

public class ArgsRegistration {
	private String policyID;
	private String vrm;
	private String title;
	private String forename;
	private String surname;
	private String gender;
	private String postcode;
	
	public ArgsRegistration(String policyID, String vrm, String title, String forename, String surname, String gender, String postcode) {
		this.policyID = policyID;
		this.vrm = vrm;
		this.title = title;
		this.forename = forename;
		this.surname = surname;
		this.gender = gender;
		this.postcode = postcode;
	}
	
	public String getPolicyID() { return policyID; }
	public String getVRM() { return vrm; }
	public String getTitle() { return title; }
	public String getForename() { return forename; }
	public String getSurname() { return surname; }
	public String getGender() { return gender; }
	public String getPostcode() { return postcode; }
}

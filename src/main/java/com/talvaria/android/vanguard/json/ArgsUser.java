/*
 * Carries user details shared by three JSONFactory requests: new user details send every field
 * except the user ID, updated details add the user ID, and a password reset sends only the email
 * and first name. A county that StringUtils reports as blank is left out of both user payloads.
 */
package com.talvaria.android.vanguard.json;

public class ArgsUser {
	private int userID;
	private String firstName;
	private String surname;
	private String dob;
	private String email;
	private String vrm;
	private int renewalMonth;
	/**
	 * Written to JSON as a bare number, unlike the quoted user ID and renewal month.
	 */
	private long facebookID;
	private String nickname;
	private String county;
	private int registrationType;
	
	public ArgsUser(int userID, String firstName, String surname, String dob, String email, String vrm, int renewalMonth, long facebookID, String nickname, String county, int registrationType) {
		this.userID = userID;
		this.firstName = firstName;
		this.surname = surname;
		this.dob = dob;
		this.email = email;
		this.vrm = vrm;
		this.renewalMonth = renewalMonth;
		this.facebookID = facebookID;
		this.nickname = nickname;
		this.county = county;
		this.registrationType = registrationType;
	}
	
	public int getUserID() { return userID; }
	public String getFirstName() { return firstName; }
	public String getSurname() { return surname; }
	public String getDOB() { return dob; }
	public String getEmail() { return email; }
	public String getVRM() { return vrm; }
	public int getRenewalMonth() { return renewalMonth; }
	public long getFacebookID() { return facebookID; }
	public String getNickname() { return nickname; }
	public String getCounty() { return county; }
	public int getRegistrationType() { return registrationType; }
}

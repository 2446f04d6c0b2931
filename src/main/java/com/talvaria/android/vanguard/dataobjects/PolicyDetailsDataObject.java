/*
 * Holds a policy's details as mapped from JSON by Gson: named drivers, vehicle descriptions,
 * underwriter, policy number, expiry and renewal dates, and whether the user is the policy holder.
 * Dates stay as raw strings with no parsing. Lists are stored and returned by reference, so
 * changes made to a returned list show up in this object.
 */
package com.talvaria.android.vanguard.dataobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PolicyDetailsDataObject {

	@SerializedName("namedDrivers")
	@Expose
	ArrayList<NamedDriverKeyValuePair> namedDrivers;

	@SerializedName("vehicleDescriptions")
	@Expose
	ArrayList<VehicleDetailsDataObject> vehicleDescriptions;

	@SerializedName("underwriter")
	@Expose
	Underwriter underwriter;

	@SerializedName("policyNumber")
	@Expose
	String policyNumber;
	@SerializedName("expiryDate")
	@Expose
	String expiryDate;
	@SerializedName("renewalDate")
	@Expose
	String renewalDate;

	@SerializedName("isUserPolicyHolder")
	@Expose
	boolean isUserPolicyHolder;

	public Underwriter getUnderwriter() {
		return underwriter;
	}

	public void setUnderwriter(Underwriter underwriter) {
		this.underwriter = underwriter;
	}
	/**
	 * Gson can use this no-argument constructor. The lists, underwriter and strings stay null
	 * until set or parsed, and isUserPolicyHolder stays false.
	 */
	public PolicyDetailsDataObject () {

	}

	public PolicyDetailsDataObject (String policyNumber) {
		this.policyNumber = policyNumber;
	}
	public PolicyDetailsDataObject (String policyNumber, String expiryDate, String renewalDate) {
		this.policyNumber = policyNumber;
		this.expiryDate = expiryDate;
		this.renewalDate = renewalDate;
	}

	public String getPolicyNumber() {
		return policyNumber;
	}

	public void setPolicyNumber(String policyNumber) {
		this.policyNumber = policyNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getRenewalDate() {
		return renewalDate;
	}
	public void setRenewalDate(String renewalDate) { this.renewalDate = renewalDate; }

	public ArrayList<NamedDriverKeyValuePair> getNamedDrivers() {
		return namedDrivers;
	}

	public void setNamedDrivers(ArrayList<NamedDriverKeyValuePair> namedDrivers) {
		this.namedDrivers = namedDrivers;
	}

	/**
	 * The accessors say vehicle details, but the field and its JSON key are vehicleDescriptions,
	 * so setting this list changes what is serialized under that key.
	 */
	public ArrayList<VehicleDetailsDataObject> getVehicleDetails() {
		return vehicleDescriptions;
	}
	public void setVehicleDetails(ArrayList<VehicleDetailsDataObject> vinArrayList) {
		this.vehicleDescriptions = vinArrayList;
	}

}

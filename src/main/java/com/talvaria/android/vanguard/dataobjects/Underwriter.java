package com.talvaria.android.vanguard.dataobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Underwriter {

	/**
	 * The key is pinned by the annotation, so renaming the field does not change the JSON. Editing
	 * the string does.
	 */
	@SerializedName("breakdownPhone")
	@Expose
	private String breakdownPhone;
	@SerializedName("claimsPhone")
	@Expose
	private String claimsPhone;
	@SerializedName("customerServicePhone")
	@Expose
	private String customerServicePhone;
	@SerializedName("name")
	@Expose
	private String name;

	/**
	 * 
	 * @return
	 * The breakdownPhone
	 */
	public String getBreakdownPhone() {
		return breakdownPhone;
	}

	/**
	 * 
	 * @param breakdownPhone
	 * The breakdownPhone
	 */
	public void setBreakdownPhone(String breakdownPhone) {
		this.breakdownPhone = breakdownPhone;
	}

	/**
	 * 
	 * @return
	 * The claimsPhone
	 */
	public String getClaimsPhone() {
		return claimsPhone;
	}

	/**
	 * 
	 * @param claimsPhone
	 * The claimsPhone
	 */
	public void setClaimsPhone(String claimsPhone) {
		this.claimsPhone = claimsPhone;
	}

	/**
	 * 
	 * @return
	 * The customerServicePhone
	 */
	public String getCustomerServicePhone() {
		return customerServicePhone;
	}

	/**
	 * 
	 * @param customerServicePhone
	 * The customerServicePhone
	 */
	public void setCustomerServicePhone(String customerServicePhone) {
		this.customerServicePhone = customerServicePhone;
	}

	/**
	 * 
	 * @return
	 * The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 * The name
	 */
	public void setName(String name) {
		this.name = name;
	}

}

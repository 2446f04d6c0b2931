/*
 * Maps the JSON body of the /auth_code redirect answer. ServiceOpenDashboard parses it with Gson
 * and reads only redirect_uri, which it hands to its receiver as the dashboard URL.
 */
package com.talvaria.android.vanguard.lite.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetOpenDashboardResponse {

	@Expose
	@SerializedName("redirect_uri")
	private String redirectUri;

	@Expose
	@SerializedName("authorization_code")
	private String authorizationCode;

	/**
	 * Both fields start null, so a key missing from the JSON makes its getter return null.
	 */
	public GetOpenDashboardResponse() {

	}

	public String getRedirect_uri() {
		return this.redirectUri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirectUri = redirect_uri;
	}

	public String getAuthorization_code() {
		return this.authorizationCode;
	}

	public void setAuthorization_code(String authorization_code) {
		this.authorizationCode = authorization_code;
	}

}

/*
 * Carries the client id, redirect URI and response type that ServiceOpenDashboard serializes with
 * Gson as the JSON body of its /auth_code request.
 */
package com.talvaria.android.vanguard.lite.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetOpenDashboardRequest {

	// RedirectUri string
	@Expose
	@SerializedName("redirect_uri")
	private String redirectUri;

	// ResponseType string
	@Expose
	@SerializedName("response_type")
	private String responseType;

	// ClientId integer
	@Expose
	@SerializedName("client_id")
	private Integer clientId;

	// Properties

	public String getRedirect_uri() {
		// There is no constructor setting defaults, so any field left unset stays null and plain
		// Gson leaves its key out of the JSON.
		return this.redirectUri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirectUri = redirect_uri;
	}

	public String getResponse_type() {
		return this.responseType;
	}

	public void setResponse_type(String response_type) {
		this.responseType = response_type;
	}

	/**
	 * Because this is a boxed Integer, an unset client id stays null and is omitted from the JSON
	 * rather than sent as 0.
	 */
	public Integer getClient_id() {
		return this.clientId;
	}

	public void setClient_id(Integer client_id) {
		this.clientId = client_id;
	}

}

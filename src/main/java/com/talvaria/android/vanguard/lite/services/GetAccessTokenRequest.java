/*
 * Holds the grant type, authorization code and redirect URI that ServiceGetAccessToken fills and
 * Gson turns into the JSON body of the /access_token request, using the snake_case keys from
 * @SerializedName.
 */
package com.talvaria.android.vanguard.lite.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAccessTokenRequest {

	@Expose
	@SerializedName("grant_type")
	private String grantType;

	@Expose
	@SerializedName("code")
	private String code;

	@Expose
	@SerializedName("redirect_uri")
	private String redirectUri;

	/**
	 * Every field starts as an empty string, not null, so Gson writes all three keys even if a
	 * setter is never called.
	 */
	public GetAccessTokenRequest() {
		this.grantType = "";
		this.code = "";
		this.redirectUri = "";

	}

	public String getGrant_type() {
		return this.grantType;
	}

	public void setGrant_type(String grant_type) {
		this.grantType = grant_type;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRedirect_uri() {
		return this.redirectUri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirectUri = redirect_uri;
	}

}

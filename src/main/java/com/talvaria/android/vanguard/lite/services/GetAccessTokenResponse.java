/*
 * Receives the JSON answer of the /access_token endpoint. ServiceGetAccessToken parses it with
 * Gson and reads only the user token and access token, which it stores on a new UserDataObject.
 * Because it extends GenericResponse, any fields declared there are filled from the same JSON.
 */
package com.talvaria.android.vanguard.lite.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;

public class GetAccessTokenResponse extends GenericResponse {

	// Properties
	@Expose
	@SerializedName("access_token")
	private String accessToken;

	@Expose
	@SerializedName("token_type")
	private String tokenType;

	@Expose
	@SerializedName("user_token")
	private String userToken;

	@Expose
	@SerializedName("expires_in")
	private int expiresIn;

	@Expose
	@SerializedName("refresh_token")
	private String refreshToken;

	/**
	 * Gson only overwrites fields whose keys appear in the input, so these defaults remain for
	 * missing keys. For example, a body without expires_in reads back as 0, and one without
	 * user_token gives an empty string.
	 */
	public GetAccessTokenResponse() {
		this.accessToken = "";
		this.tokenType = "";
		this.userToken = "";
		this.expiresIn = 0;
		this.refreshToken = "";

	}

	public int getExpires_in() {
		return this.expiresIn;
	}

	public void setExpires_in(int expires_in) {
		this.expiresIn = expires_in;
	}

	public String getRefresh_token() {
		return this.refreshToken;
	}

	public void setRefresh_token(String refresh_token) {
		this.refreshToken = refresh_token;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setAccessToken(String access_token) {
		this.accessToken = access_token;
	}

	public String getTokenType() {
		return this.tokenType;
	}

	public void setTokenType(String token_type) {
		this.tokenType = token_type;
	}

	public String getUserToken() {
		return this.userToken;
	}

	public void setUserToken(String user_token) {
		this.userToken = user_token;
	}
}

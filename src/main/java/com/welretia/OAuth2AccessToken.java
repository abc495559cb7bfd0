/*
 * Holds one OAuth2 token reply as a serializable object: the token string, refresh token, token
 * type and expiry. The expiry is kept both as a lifetime in seconds and as an absolute time in
 * epoch milliseconds, and the two are kept in step.
 */
package com.welretia;

import java.util.Date;

import org.json.JSONObject;

class OAuth2AccessToken extends AccessToken {

	private static final long serialVersionUID = 1L;
	
	private String type;
	private long expiresIn;
	private long expiresAt;
	private String accessToken;
	private String refreshToken;
	

	/**
	 * A reply with "expires_in" of 3600 gives expiresAt = now + 3,600,000 ms. A reply without it
	 * stores -1 in both fields. A null reply gives no token, a lifetime of 0 and an expiry of now.
	 */
	OAuth2AccessToken(JSONObject json) {
		if (json != null) {
			type = json.optString("token_type", null);
			if (json.has("expires_in")) {
				expiresIn = json.optLong("expires_in");
				expiresAt = System.currentTimeMillis() + expiresIn*1000; 
			 } else {
				expiresIn = -1; 
				expiresAt = -1; 
			 }
			accessToken = json.optString("access_token", null);	// Must not be null
			refreshToken = json.optString("refresh_token", null);
		} else {
			type = null;
			accessToken = null;	// Must not be NULL
			refreshToken = null;
			expiresIn = 0;
			expiresAt = System.currentTimeMillis();
		}
	}
	
	String getTokenString() {
		return accessToken;
	}
	
	String getRefreshToken() {
		return refreshToken;
	}
	
	void setAccessTokenString(String accessToken) {
		this.accessToken = accessToken;
	}
	
	void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
		resetExpiration();
	}
	
	/**
	 * Recomputes the expiry from the current clock, so it must run again whenever expiresIn
	 * changes.
	 */
	void resetExpiration() {
		expiresAt = System.currentTimeMillis() + expiresIn*1000;
	}
	
	/**
	 * The refresh token prints as empty when absent, and the expiry prints as a readable date.
	 */
	public String toString() {
		return Util.format("%s@token:%s | %s (%s)", 
								type,
								accessToken, 
								refreshToken != null ? refreshToken : "",
								new Date(expiresAt).toString());
	}
}

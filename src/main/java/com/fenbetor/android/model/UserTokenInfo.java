package com.fenbetor.android.model;

/**
 * The login reply: the token and the signed-in user.
 */
public class UserTokenInfo {
	private String token;
	private UserInfo user;

	public String getToken() {
		return token;
	}

	public UserInfo getUser() {
		return user;
	}
}

package com.fenbetor.android.base;

/**
 * The signed-in session as the old HTTP path reads it: the token the app saves under "token" in the
 * shared preferences.
 */
public class SessionManager {
	private static final SessionManager instance = new SessionManager();

	public static SessionManager getInstance() {
		return instance;
	}

	public String getToken() {
		return BaseApplication.getPreferences().getString("token", "");
	}
}

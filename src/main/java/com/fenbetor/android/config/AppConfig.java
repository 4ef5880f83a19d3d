/*
 * Holds the network and client settings with fixed defaults: base URL, cookie header names, retry
 * and timeout values, version strings and the custom header name and value. Subclasses must
 * implement isValid and can override any getter or hook to change behavior.
 */
package com.fenbetor.android.config;

import android.provider.Settings;

import com.fenbetor.android.utils.ContextHolder;

public abstract class AppConfig {
	private String baseUrl = "";

	/**
	 * 设置cookie的header和cookie的开头
	 */
	private String setCookieHeader = "Set-Cookie";
	/**
	 * Header that carries the stored session id on outgoing requests, next to setCookieHeader,
	 * which is read from responses.
	 */
	private String cookieHeader="Cookie";
	private String sessionCookieName = "JSESSIONID";
	private String cookiePrefix = "";

	/**
	 * 开启调试模式
	 */
	private Boolean debug = false;
	/**
	 * 开启日志打印
	 */
	private Boolean logEnabled = true;

	/**
	 * 最大重复数 -1为系统默认
	 */
	private int maxRetries = -1;

	/**
	 * 超时时间 -1为系统默认
	 */
	private int timeoutSeconds = -1;

	private String channel = "";

	private String appSecret = "";

	// 默认每页显示的记录数
	private String defaultPageSize = "100";

	// 版本号
	private String appVersion = "1.0.0";

	// 协议号
	private String protocolVersion = "1.0.0";

	// clientUser
	private String clientUser = "ClientUser";

	// 客户端类型
	private String platform = "Android";

	private String extraInfo = "";

	public AppConfig() {

	}


	public String getCookiePrefix() {
		return cookiePrefix;
	}

	public String getBaseUrl(){
		return baseUrl;
	}


	public String getSetCookieHeader(){
		return setCookieHeader;
	}

	public String getCookieHeader(){
		return cookieHeader;
	}


	public String getSessionCookieName(){
		return sessionCookieName;
	}


	public Boolean getDebug() {
		return debug;
	}

	public Boolean getLogEnabled() {
		return logEnabled;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public String getChannel() {
		return channel;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getClientUser() {
		return clientUser;
	}

	public String getPlatform() {
		return platform;
	}

	/**
	 * Session cookies are not sent: requests carry the Authorization header instead.
	 */
	public boolean isSessionCookieEnabled() {
		// Fixed to false and true here, so cookie-based sessions stay off unless a subclass
		// overrides these methods.
		return false;
	}

	public boolean isAuthorizationEnabled() {
		return true;
	}

	/**
	 * With the defaults this gives the header pair ClientUser: Android, since the name and value
	 * come from clientUser and platform.
	 */
	public String getCustomHeaderName() {
		return clientUser;
	}

	public String getCustomHeaderValue() {
		return platform;
	}

	public String getDeviceId() {
		// Reads the system ANDROID_ID through ContextHolder, so ContextHolder must be initialized
		// first; a null id comes back as "".
		String id = Settings.Secure.getString(ContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getVersion() {
		return getAppVersion();
	}

	/**
	 * Called when the server refuses the session; true when it was handled.
	 */
	public boolean onAuthError(Object error) {
		return false;
	}

	/**
	 * The one method every concrete config has to provide.
	 */
	public abstract boolean isValid(Object obj);
}

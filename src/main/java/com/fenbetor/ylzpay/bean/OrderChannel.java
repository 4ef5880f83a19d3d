/*
 * Holds a payment channel's id, name and logo, which parse() fills from a JSON object.
 */
package com.fenbetor.ylzpay.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 支付渠道: channelId (ALI_APP, WX_APP, JKT_APP, ...) with its name and an optional logo URL.
 */
public class OrderChannel implements Serializable {
	private String channelId;
	private String channelName;
	private String channelLogo;

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	/**
	 * A null object leaves the fields unchanged; optString gives an empty string, not null, for a
	 * missing key.
	 */
	public void parse(JSONObject object) {
		if (object != null) {
			channelId = object.optString("channelId");
			channelName = object.optString("channelName");
			channelLogo = object.optString("channelLogo");
		}
	}
}

/*
 * The login reply's entity: login time, sign, openId, the linkInfo status and the linked accounts.
 * All fields are filled only by Gson, and onlineUserLinkDto stays null when the reply leaves it
 * out.
 */
package com.fenbetor.ylzpayment.sdk.bean.account;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user: linkInfo 00 no account opened, 01 one account, 02 several (onlineUserLinkDto).
 */
public class AccountEntity implements Serializable {
	private String loginTime;
	private String signTn;
	private String linkInfo;
	private String openId;
	private List<OnlineUserLink> onlineUserLinkDto;

	public String getLoginTime() {
		return loginTime;
	}

	public String getSignTn() {
		return signTn;
	}

	public String getLinkInfo() {
		return linkInfo;
	}

	public String getOpenId() {
		return openId;
	}

	public List<OnlineUserLink> getOnlineUserLinkDto() {
		return onlineUserLinkDto;
	}
}

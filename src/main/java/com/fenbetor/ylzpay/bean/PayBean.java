/*
 * Carries one payment-creation result: the channel, the ways to continue the payment (direct URL,
 * QR code, URL, HTML), the two charge numbers, an optional string and a PayCredential.
 * parseFromJson fills it from a JSONObject, and clear sets every field to null so the instance can
 * be reused.
 */
package com.fenbetor.ylzpay.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PayBean implements Serializable {
	private String channel;
	private String directUrl;
	private PayCredential credential;
	private String chargeNo;
	private String outChargeNo;
	private String qrcode;
	private String url;
	private String html;
	private String optional;

	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getDirectUrl() {
		return directUrl;
	}
	public void setDirectUrl(String directUrl) {
		this.directUrl = directUrl;
	}
	public PayCredential getCredential() {
		return credential;
	}
	public void setCredential(PayCredential credential) {
		this.credential = credential;
	}
	public String getChargeNo() {
		return chargeNo;
	}
	public void setChargeNo(String chargeNo) {
		this.chargeNo = chargeNo;
	}
	public String getOutChargeNo() {
		return outChargeNo;
	}
	public void setOutChargeNo(String outChargeNo) {
		this.outChargeNo = outChargeNo;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getOptional() {
		return optional;
	}
	public void setOptional(String optional) {
		this.optional = optional;
	}

	@Override
	public String toString() {
		return "PayBean{" +
				"channel='" + channel + '\'' +
				", directUrl='" + directUrl + '\'' +
				", credential=" + credential +
				", chargeNo='" + chargeNo + '\'' +
				", outChargeNo='" + outChargeNo + '\'' +
				", qrcode='" + qrcode + '\'' +
				", url='" + url + '\'' +
				", html='" + html + '\'' +
				", optional='" + optional + '\'' +
				'}';
	}

	/**
	 * Leaves fields null, whereas parsing leaves absent string fields as "", so code checking for
	 * absence sees different values in the two cases.
	 */
	public void clear(){
		channel = null;
		directUrl = null;
		credential = null;
		chargeNo = null;
		outChargeNo = null;
		qrcode = null;
		url = null;
		html = null;
		optional = null;
	}

	public void parseFromJson(JSONObject object){
		// A null object leaves every field unchanged.
		if(object!=null){
			// optString returns "" for a missing key, so after parsing these fields are never
			// null.
			channel=object.optString("channel");
			directUrl=object.optString("directUrl");
			chargeNo=object.optString("chargeNo");
			outChargeNo=object.optString("outChargeNo");
			qrcode=object.optString("qrcode");
			url=object.optString("url");
			html=object.optString("html");
			optional=object.optString("optional");
			// A new credential is created even when "credential" is missing, in which case its
			// three values stay null.
			credential=new PayCredential();
			credential.parseFromJson(object.optJSONObject("credential"));
		}
	}
}

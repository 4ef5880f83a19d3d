/*
 * Keeps the raw values found under WX_APP, ALI_APP and JKT_APP in a credential JSON object, typed
 * as Object so each can be a nested object, a string or any other JSON value as received.
 */
package com.fenbetor.ylzpay.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PayCredential implements Serializable {
   private Object WX_APP;
   private Object ALI_APP;
   private Object JKT_APP;

	public Object getWX_APP() {
		return WX_APP;
	}

	public void setWX_APP(Object WX_APP) {
		this.WX_APP = WX_APP;
	}

	public Object getALI_APP() {
		return ALI_APP;
	}

	public void setALI_APP(Object ALI_APP) {
		this.ALI_APP = ALI_APP;
	}

	public Object getJKT_APP() {
		return JKT_APP;
	}

	public void setJKT_APP(Object JKT_APP) {
		this.JKT_APP = JKT_APP;
	}

	@Override
	public String toString() {
		return "PayCredential{" +
				"WX_APP=" + WX_APP +
				", ALI_APP=" + ALI_APP +
				", JKT_APP=" + JKT_APP +
				'}';
	}

	public void parseFromJson(JSONObject object){
	   if(object!=null){
			// opt gives null for a missing key, and a null object leaves all three fields
			// unchanged.
			WX_APP = object.opt("WX_APP");
			ALI_APP = object.opt("ALI_APP");
			JKT_APP = object.opt("JKT_APP");
	   }
   }
}

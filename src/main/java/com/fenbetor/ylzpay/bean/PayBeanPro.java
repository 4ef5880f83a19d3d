/*
 * Wraps a payment-creation response, a status plus a PayBean result, parsed from a JSON string or
 * a JSONObject.
 */
package com.fenbetor.ylzpay.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBeanPro implements Serializable {
	private PayBean result;
	private String status;


	public PayBean getResult() {
		return result;
	}

	public void setResult(PayBean result) {
		this.result = result;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "PayBeanPro{" +
				"result=" + result +
				", status='" + status + '\'' +
				'}';
	}

	public void clear(){
		result = null;
		status = null;
	}
	
	/**
	 * Null, other types and malformed strings skip parsing; the JSONException is printed and both
	 * fields keep their values.
	 */
	public void parseFromJson(Object object){
		try {
			JSONObject obj=null;
			if(object instanceof String){
				obj=new JSONObject((String)object);
			}else if(object instanceof JSONObject){
				obj=(JSONObject)object;
			}
			if(obj!=null){
				status=obj.optString("status");
				// Created whenever obj is non-null, so a missing "result" key yields a PayBean
				// whose fields are all null.
				result=new PayBean();
				result.parseFromJson(obj.optJSONObject("result"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

package com.fenbetor.ylzpay.bean;

/**
 * 支付结果: handed to the cashier's result listeners, and by the wallet SDK to its result handler.
 * errCode 9000 is paid; the other codes say why not (6001 cancelled, 6005 missing data, ...).
 */
public class RespBean {
	private boolean success;
	private int errCode;
	private String message;
	/** 支付方式, e.g. "支付宝支付" */
	private String method;
	/** The channel's own answer: Alipay's result text or WeChat's BaseResp. */
	private Object sources;
	private String openid;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setSources(Object sources) {
		this.sources = sources;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	@Override
	public String toString() {
		return "RespBean{success=" + success + ", errCode=" + errCode + ", message='" + message + "', method='" + method + "'}";
	}
}

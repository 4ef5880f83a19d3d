package com.fenbetor.android.base;

import java.io.Serializable;

/**
 * The reply head that every back-end answer carries: returnCode 1 is success.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int returnCode;
	private String returnMsg;

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}
}

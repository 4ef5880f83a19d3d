package com.fenbetor.android.model;

import java.util.List;

/**
 * The back end's reply: {"returnCode":1,"returnMsg":"..","data":..}. returnCode 1 is success. Callers
 * read the payload as data, entity or list, the code as returnCode or code and the text as returnMsg
 * or message: each pair is one field.
 */
public class ResponseEntity<T> {
	private int returnCode;
	private String returnMsg;
	private T data;
	private Boolean success;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public String getMessage() {
		return returnMsg;
	}

	public void setMessage(String message) {
		this.returnMsg = message;
	}

	public T getData() {
		return data;
	}

	public T getEntity() {
		return data;
	}

	public void setEntity(T entity) {
		this.data = entity;
	}

	/**
	 * The payload as a list: a paged ListModel hands on its list.
	 */
	public List getList() {
		if (data instanceof ListModel) {
			return (List) ((ListModel) data).getList();
		}
		return data instanceof List ? (List) data : null;
	}

	/**
	 * Set only for a reply that could not be read; otherwise it follows the return code.
	 */
	public boolean isSuccess() {
		return success != null ? success : returnCode == 1;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}

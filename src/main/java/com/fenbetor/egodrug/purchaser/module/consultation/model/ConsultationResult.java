package com.fenbetor.egodrug.purchaser.module.consultation.model;

/**
 * Outcome of sending an enquiry message to the shops' group. On success it holds the sent
 * message's id (and the remote url and secret of its image or voice); the medicine page then
 * saves the consultation under that message id.
 */
public class ConsultationResult {

	private final int code; // 1成功 0失败
	private final String msgId;
	private final String url;
	private final String secret;
	private final String errorMsg;

	public ConsultationResult(String url, String secret, String msgId) {
		this.code = 1;
		this.url = url;
		this.secret = secret;
		this.msgId = msgId;
		this.errorMsg = null;
	}

	public ConsultationResult(String errorMsg) {
		this.code = 0;
		this.url = null;
		this.secret = null;
		this.msgId = null;
		this.errorMsg = errorMsg;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The sent message's id; null when sending failed.
	 */
	public String getData() {
		return msgId;
	}
}

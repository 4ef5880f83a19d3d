/*
 * Holds one shop review, read-only with getters only. Nothing here links the reply fields to
 * shopIsComment, so a screen has to check that value before showing a reply.
 */
package com.fenbetor.egodrug.purchaser.model;

/**
 * One review of a shop.
 */
public class ShopEvaluateListModel {

	private String showName;
	/**
	 * A float, so the rating can hold a half star such as 4.5.
	 */
	private float commentClassValue; // 评价星级
	private String createDate;
	private String commentContent;
	private String commentImages; // 图片地址，以;分隔
	private int shopIsComment; // 0商家未回复
	/**
	 * Read separately from the reply text and date; they are not checked against each other here.
	 */
	private String shopReplyContent;
	private String shopReplyDate;

	public String getShowName() {
		return showName;
	}

	public float getCommentClassValue() {
		return commentClassValue;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getCommentImages() {
		return commentImages;
	}

	public int getShopIsComment() {
		return shopIsComment;
	}

	public String getShopReplyContent() {
		return shopReplyContent;
	}

	public String getShopReplyDate() {
		return shopReplyDate;
	}

}

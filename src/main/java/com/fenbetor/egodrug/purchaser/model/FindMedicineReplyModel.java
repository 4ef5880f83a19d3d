/*
 * Plain data holder for one reply to a medicine-finding request: reply, drugstore and request ids,
 * reply text, image URLs, a creation date and an embedded ShopInfoBean. Each value goes in and out
 * through getters and setters unchanged.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

/**
 * @功能 找药回复
 */

public class FindMedicineReplyModel {
	
	/**
	 * 找药回复ID
	 */
	private long userMedicineDemandOfferId;
    /**
     * 药店ID
     */
    private long drugstoreInfoId;
    /**
     * 找药ID
     */
    private long userMedicineDemandId;
    /**
     * 回复内容
     */
    private String content;
    /**
     * 图片地址
     */
    private String imgUrls;
    /**
     * 创建时间
     */
    private String createDate;
    /**
     * 药店信息
     */
    private ShopInfoBean shDrugstoreInfoDTO;
	/**
	 * Ids are primitive long, so an id that was never set reads as 0, not null.
	 */
	public long getUserMedicineDemandOfferId() {
		return userMedicineDemandOfferId;
	}
	public void setUserMedicineDemandOfferId(long userMedicineDemandOfferId) {
		this.userMedicineDemandOfferId = userMedicineDemandOfferId;
	}
	public long getDrugstoreInfoId() {
		return drugstoreInfoId;
	}
	public void setDrugstoreInfoId(long drugstoreInfoId) {
		this.drugstoreInfoId = drugstoreInfoId;
	}
	public long getUserMedicineDemandId() {
		return userMedicineDemandId;
	}
	public void setUserMedicineDemandId(long userMedicineDemandId) {
		this.userMedicineDemandId = userMedicineDemandId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * All image URLs share this one String; the class does no splitting or validation.
	 */
	public String getImgUrls() {
		return imgUrls;
	}
	public void setImgUrls(String imgUrls) {
		this.imgUrls = imgUrls;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	/**
	 * The same ShopInfoBean reference is stored and returned, and nothing keeps it in step with
	 * drugstoreInfoId.
	 */
	public ShopInfoBean getShDrugstoreInfoDTO() {
		return shDrugstoreInfoDTO;
	}
	public void setShDrugstoreInfoDTO(ShopInfoBean shDrugstoreInfoDTO) {
		this.shDrugstoreInfoDTO = shDrugstoreInfoDTO;
	}
}

/*
 * Serializable container grouping shop offers, outpatient details, medicines, the consultation
 * itself, a shop count and a list of shop IDs. Java serialization of a record also serializes the
 * nested objects and lists, so their element types must be serializable as well.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;
import java.util.List;

public class ConsultationMedicineRecord implements Serializable{

	private static final long serialVersionUID = 2318654215438585634L;
	
	private List<ShopOfferBean> shopOfferVOList;

	/**
	 * Getters return the stored list itself, so changes made through them alter this record.
	 */
	public List<ShopOfferBean> getShopOfferVOList() {
		return shopOfferVOList;
	}

	public void setShopOfferVOList(List<ShopOfferBean> shopOfferVOList) {
		this.shopOfferVOList = shopOfferVOList;
	}
	
	/**
	 * The accessors are named outpatientInfo while the field is outpatientDTO; mapping by field
	 * uses outpatientDTO, mapping by accessor uses outpatientInfo.
	 */
	private OutpatientInfo outpatientDTO;
	
	public OutpatientInfo getOutpatientInfo() {
		return outpatientDTO;
	}

	public void setOutpatientInfo(OutpatientInfo outpatientInfo) {
		this.outpatientDTO = outpatientInfo;
	}

	private List<MedicineInfoBean> outpatientMedicineDTOList;

	public List<MedicineInfoBean> getOutpatientMedicineDTOList() {
		return outpatientMedicineDTOList;
	}

	public void setOutpatientMedicineDTOList(List<MedicineInfoBean> outpatientMedicineDTOList) {
		this.outpatientMedicineDTOList = outpatientMedicineDTOList;
	}

	private ConsultationMedicineInfo userConsultationDTO;

	public ConsultationMedicineInfo getUserConsultationDTO() {
		return userConsultationDTO;
	}

	public void setUserConsultationDTO(ConsultationMedicineInfo userConsultationDTO) {
		this.userConsultationDTO = userConsultationDTO;
	}
	
	private int sendShopNum;

	public int getSendShopNum() {
		return sendShopNum;
	}

	public void setSendShopNum(int sendShopNum) {
		this.sendShopNum = sendShopNum;
	}
	
	//发送电话的药店环信ID
	private List<String> shopHxIdList;

	public List<String> getShopHxIdList() {
		return shopHxIdList;
	}

	public void setShopHxIdList(List<String> shopHxIdList) {
		this.shopHxIdList = shopHxIdList;
	}
}

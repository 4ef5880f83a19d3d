/*
 * Extends the shop record with one shop's quote for a user consultation. It adds the quote and
 * consultation ids, a total price, timestamps, a delivery type, an offered flag and the quoted
 * medicine lines. It only stores values, so totalPrice is not recomputed from the medicine list.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店处方报价 的本地类
 */
public class ShopOfferBean extends ShopInfoBean {
    /**
     * 用户会诊id
     */
    private Long userConsultationId;
    /**
     * 门店处方报价id
     */
    private Long shopOfferId;
    /**
     * 总金额
     */
    private double totalPrice;
    /**
     * 创建时间
     */
    private String createDate;
    /**
     * 更新时间
     */
    private String updateDate;
    /**
     * 1:快递 2送货 3配送
     */
    private int typeCode;

    /**
     * Per the field comment, isOffer is 1 for yes and 0 for no, and a fresh instance reads 0.
     */
    public int getIsOffer() {
        return isOffer;
    }

    public void setIsOffer(int isOffer) {
        this.isOffer = isOffer;
    }

    //1为是0为否
    private int isOffer;

    //药品透传 list
    private List<ShopOfferMedicineBean> shopOfferDetVOList = new ArrayList<>();

    /**
     * The list starts as an empty ArrayList, so the getter returns a non-null list unless
     * setShopOfferDetVOList was given null. The same list object is returned, so changes through
     * it change this bean.
     */
    public List<ShopOfferMedicineBean> getShopOfferDetVOList() {
        return shopOfferDetVOList;
    }

    /**
     * Replaces the reference rather than copying, so the caller's list becomes shared with this
     * bean.
     */
    public void setShopOfferDetVOList(List<ShopOfferMedicineBean> shopOfferDetVOList) {
        this.shopOfferDetVOList = shopOfferDetVOList;
    }

    public Long getUserConsultationId() {
        return userConsultationId;
    }

    public void setUserConsultationId(Long userConsultationId) {
        this.userConsultationId = userConsultationId;
    }

    public Long getShopOfferId() {
        return shopOfferId;
    }

    public void setShopOfferId(Long shopOfferId) {
        this.shopOfferId = shopOfferId;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Per the field comment, the delivery type codes are 1 for express, 2 for delivery and 3 for
     * distribution. An unset value reads 0, which matches none of them.
     */
    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }



}

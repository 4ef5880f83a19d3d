/*
 * A serializable coupon record for a shop promotion voucher. It covers the promotion's timing,
 * type and usage rules, issuing limits, amounts, the shop's display data, and the receive status
 * for one user. Most members are plain accessors. The exceptions are the fee getters:
 * getDiscountFee rounds, getDiscountFeeShow formats a currency string, and getOrderFee truncates,
 * so read values can differ from what was set.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ShopCouponModel implements Serializable {
    /**
     * Pins the serialized form's version. Changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = -6593249850552388487L;

    private long drugstoreInfoId;
    /**
     * The int status fields (isValid, statusCode, promotionStatusCode) are stored as received,
     * paired with name strings where present. Nothing here checks or maps their values.
     */
    private int isValid;
    private String receiveDate;
    private String strValidDate;
    //状态
    private int statusCode;
    private String statusName;

    /**
     * The receive id identifies one user's received copy of a voucher, separate from
     * shopPromotionVoucherId below. Both are primitives, so each defaults to 0 when absent.
     */
    private long shopPromotionVoucherReceiveId;

    public long getShopPromotionVoucherId() {
        return shopPromotionVoucherId;
    }

    public void setShopPromotionVoucherId(long shopPromotionVoucherId) {
        this.shopPromotionVoucherId = shopPromotionVoucherId;
    }

    private long shopPromotionVoucherId;
    private String promotionName;
    private String voucherTimeStart;
    private String voucherTimeEnd;
    private int voucherTypeCode;//优惠卷类型
    private String voucherTypeName;//优惠券类型名称
    private int receiveRuleCode;//优惠券使用规则
    private String receiveRuleName;//优惠券使用规则名称
    private int joinNums;//参与优惠卷用户数
    private int promotionStatusCode;//优惠活动状态
    private String promotionStatusName;//优惠活动状态名称
    private String issuedVoucherRuleName;//优惠卷发放规则名称
    private int userCanReceive;//能否领取优惠卷 0 可领取 1 当日领取数以上限 2 不可领取
    private double discountFee;//优惠力度
    private double orderFee;//优惠订单金额
    /**
     * validDate is an int while strValidDate is a separate string. The class does not derive one
     * from the other.
     */
    private int validDate;
    private int issuedVoucherRuleCode;
    private String shopName;
    private String logoImg;
    private int issuedVoucherNumsDay;//优惠卷每日发放数量
    //商户可发放优惠卷总数
    private int issuedVoucherNums;

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public String getVoucherTimeStart() {
        return voucherTimeStart;
    }

    public void setVoucherTimeStart(String voucherTimeStart) {
        this.voucherTimeStart = voucherTimeStart;
    }

    public String getVoucherTimeEnd() {
        return voucherTimeEnd;
    }

    public void setVoucherTimeEnd(String voucherTimeEnd) {
        this.voucherTimeEnd = voucherTimeEnd;
    }

    public int getVoucherTypeCode() {
        return voucherTypeCode;
    }

    public void setVoucherTypeCode(int voucherTypeCode) {
        this.voucherTypeCode = voucherTypeCode;
    }

    public String getVoucherTypeName() {
        return voucherTypeName;
    }

    public void setVoucherTypeName(String voucherTypeName) {
        this.voucherTypeName = voucherTypeName;
    }

    public String getReceiveRuleName() {
        return receiveRuleName;
    }

    public void setReceiveRuleName(String receiveRuleName) {
        this.receiveRuleName = receiveRuleName;
    }

    public int getReceiveRuleCode() {
        return receiveRuleCode;
    }

    public void setReceiveRuleCode(int receiveRuleCode) {
        this.receiveRuleCode = receiveRuleCode;
    }

    public int getJoinNums() {
        return joinNums;
    }

    public void setJoinNums(int joinNums) {
        this.joinNums = joinNums;
    }

    public int getPromotionStatusCode() {
        return promotionStatusCode;
    }

    public void setPromotionStatusCode(int promotionStatusCode) {
        this.promotionStatusCode = promotionStatusCode;
    }

    public String getPromotionStatusName() {
        return promotionStatusName;
    }

    public void setPromotionStatusName(String promotionStatusName) {
        this.promotionStatusName = promotionStatusName;
    }

    public String getIssuedVoucherRuleName() {
        return issuedVoucherRuleName;
    }

    public void setIssuedVoucherRuleName(String issuedVoucherRuleName) {
        this.issuedVoucherRuleName = issuedVoucherRuleName;
    }

    /**
     * Per the field comment, 0 means the user can receive, 1 means the daily limit is reached, and
     * 2 means not receivable. Callers should branch on these values, not on truthiness.
     */
    public int getUserCanReceive() {
        return userCanReceive;
    }

    public void setUserCanReceive(int userCanReceive) {
        this.userCanReceive = userCanReceive;
    }

    /**
     * Rounds the stored amount to two decimals with HALF_UP by way of BigDecimal. For example,
     * 1.234 returns 1.23 and 3.456 returns 3.46.
     */
    public double getDiscountFee() {
        BigDecimal decimal = new BigDecimal(discountFee);
        return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Formats with the pattern "0.00" and a yen/yuan sign prefix. For example, 5 becomes "¥5.00"
     * and 12.3 becomes "¥12.30". DecimalFormat rounds with HALF_EVEN by default and uses the
     * default locale's decimal separator.
     */
    public String getDiscountFeeShow() {
        DecimalFormat df   = new DecimalFormat("0.00");
        return "¥" + df.format(discountFee);
    }

    public void setDiscountFee(double discountFee) {
        this.discountFee = discountFee;
    }

    /**
     * Casting to int drops the fractional part. For example, a stored 99.9 returns 99 and -0.5
     * returns 0. The full double is kept internally.
     */
    public int getOrderFee() {
        return (int) orderFee;
    }

    /**
     * Stores the full double. Only the getter truncates, so the set value and the read value can
     * differ.
     */
    public void setOrderFee(double orderFee) {
        this.orderFee = orderFee;
    }

    public int getValidDate() {
        return validDate;
    }

    public void setValidDate(int validDate) {
        this.validDate = validDate;
    }

    public int getIssuedVoucherRuleCode() {
        return issuedVoucherRuleCode;
    }

    public void setIssuedVoucherRuleCode(int issuedVoucherRuleCode) {
        this.issuedVoucherRuleCode = issuedVoucherRuleCode;
    }

    public int getIssuedVoucherNumsDay() {
        return issuedVoucherNumsDay;
    }

    public void setIssuedVoucherNumsDay(int issuedVoucherNumsDay) {
        this.issuedVoucherNumsDay = issuedVoucherNumsDay;
    }

    /**
     * issuedVoucherNums is the shop's overall issuing total and issuedVoucherNumsDay is the
     * per-day amount. Neither is checked against joinNums or any receive count here.
     */
    public int getIssuedVoucherNums() {
        return issuedVoucherNums;
    }

    public void setIssuedVoucherNums(int issuedVoucherNums) {
        this.issuedVoucherNums = issuedVoucherNums;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public void setDrugstoreInfoId(long drugstoreInfoId) {
        this.drugstoreInfoId = drugstoreInfoId;
    }

    public String getStrValidDate() {
        return strValidDate;
    }

    public void setStrValidDate(String strValidDate) {
        this.strValidDate = strValidDate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public long getShopPromotionVoucherReceiveId() {
        return shopPromotionVoucherReceiveId;
    }

    public void setShopPromotionVoucherReceiveId(long shopPromotionVoucherReceiveId) {
        this.shopPromotionVoucherReceiveId = shopPromotionVoucherReceiveId;
    }
}

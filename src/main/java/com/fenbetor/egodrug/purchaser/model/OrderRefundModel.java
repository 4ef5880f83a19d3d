/*
 * Serializable record of one refund request and its order: ids, the store's ShopInfoBean, reason
 * and status codes with display names, amounts, dates and image text. Every member is a private
 * field with a getter and setter that store and return values unchanged. No amount is computed
 * here, and no code is matched to its name. Dates are Strings and primitives default to 0, so an
 * unset amount or status reads as 0.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.io.Serializable;

/**
 * @功能 退货
 */

public class OrderRefundModel implements Serializable {
	/**
	 * A fixed version id keeps older serialized forms readable. Serializing an instance with a
	 * non-null shDrugstoreInfoDTO works only if ShopInfoBean is itself Serializable; otherwise
	 * writeObject throws NotSerializableException.
	 */
	private static final long serialVersionUID = 7625820044614442347L;
	/**
	 * 退货id
	 */
	private long orderRefundId;
	/**
	 * 订单id
	 */
	private long orderId;
	/**
	 * 用户id
	 */
	private long userid;
	/**
	 * 药店id
	 */
	private long drugstoreInfoId;
	/**
	 * 药店信息
	 */
	private ShopInfoBean shDrugstoreInfoDTO;
	/**
	 * 退货单号
	 */
	private String refundNo;
	/**
	 * 退货原因（用户）
	 */
	private int refundReasonCode;
	/**
	 * The reason name and reason code are set separately, so they agree only if callers set both.
	 */
	private String refundReasonName;
	/**
	 * 退货申请描述
	 */
	private String refundApplyDesc;
	/**
	 * 退款商家名称
	 */
	private String refundGoodsName;
	/**
	 * 商家备注
	 */
	private String shopRemark;
	/**
	 * 退款金额
	 */
	private double refundMoney;
	/**
	 * 使用商家远大币抵用的金额
	 */
	private double applyRefundMoney;
	/**
	 * 预计最晚退款日期,时间戳，毫秒值
	 */
	private String expectRefundDate;
	/**
	 * 凭证图片
	 */
	private String certificateImages;
	/**
	 * 存储退货流程状态(用户)
	 */
	private int refundStatusCode;
	/**
	 * 存储退货流程状态名称（用户）
	 */
	private String refundStatusName;
	/**
	 * 商家操作时间
	 */
	private String shopOpDate;
	/**
	 * 拒绝理由
	 */
	private String shopRefuseReason;
	/**
	 * 用户申请退款时间
	 */
	private String userRefundApplyDate;
	
	/**
	 * 订单string 状态 名称 
	 */
	private String orderStatusName;
	/**
	 * 订单状态
	 */
	private int orderStatus;
	/**
	 * 创建日期
	 */
	private String createDate;
	/**
	 * 更新日期
	 */
	private String updateDate;

	/**
	 * 订单金额（含运费） + 配送费
	 */
	private double orderPrice;
	/**
	 * orderPrice, orderTotalFee and deliveryFee are independent, and no getter derives one from
	 * the others; for example, setting deliveryFee leaves orderPrice unchanged.
	 */
	private double orderTotalFee;
	/**
	 * 配送费
	 */
	private double deliveryFee;
	public long getOrderRefundId() {
		return orderRefundId;
	}
	public void setOrderRefundId(long orderRefundId) {
		this.orderRefundId = orderRefundId;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	/**
	 * Primitive long ids read 0 when never set, so 0 cannot be told apart from a missing id.
	 */
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public long getDrugstoreInfoId() {
		return drugstoreInfoId;
	}
	public void setDrugstoreInfoId(long drugstoreInfoId) {
		this.drugstoreInfoId = drugstoreInfoId;
	}
	/**
	 * Returns the stored ShopInfoBean reference itself; drugstoreInfoId is a separate field that
	 * this class does not keep in step with it.
	 */
	public ShopInfoBean getShDrugstoreInfoDTO() {
		return shDrugstoreInfoDTO;
	}
	public void setShDrugstoreInfoDTO(ShopInfoBean shDrugstoreInfoDTO) {
		this.shDrugstoreInfoDTO = shDrugstoreInfoDTO;
	}
	public String getRefundApplyDesc() {
		return refundApplyDesc;
	}
	public void setRefundApplyDesc(String refundApplyDesc) {
		this.refundApplyDesc = refundApplyDesc;
	}
	public String getRefundNo() {
		return refundNo;
	}
	public void setRefundNo(String refundNo) {
		this.refundNo = refundNo;
	}
	public int getRefundReasonCode() {
		return refundReasonCode;
	}
	public void setRefundReasonCode(int refundReasonCode) {
		this.refundReasonCode = refundReasonCode;
	}
	public String getRefundReasonName() {
		return refundReasonName;
	}
	public void setRefundReasonName(String refundReasonName) {
		this.refundReasonName = refundReasonName;
	}
	/**
	 * Amounts are double, so binary rounding applies: for example, 0.1 + 0.2 yields
	 * 0.30000000000000004, and nothing here rounds to cents.
	 */
	public double getRefundMoney() {
		return refundMoney;
	}
	public void setRefundMoney(double refundMoney) {
		this.refundMoney = refundMoney;
	}
	
	/**
	 * Kept as a String; nothing parses it into a date or a number.
	 */
	public String getExpectRefundDate() {
		return expectRefundDate;
	}
	public void setExpectRefundDate(String expectRefundDate) {
		this.expectRefundDate = expectRefundDate;
	}
	/**
	 * All certificate images share this one String, with no splitting or checks.
	 */
	public String getCertificateImages() {
		return certificateImages;
	}
	public void setCertificateImages(String certificateImages) {
		this.certificateImages = certificateImages;
	}
	/**
	 * The status code and status name are stored separately and are not kept in step here.
	 */
	public int getRefundStatusCode() {
		return refundStatusCode;
	}
	public void setRefundStatusCode(int refundStatusCode) {
		this.refundStatusCode = refundStatusCode;
	}
	public String getRefundStatusName() {
		return refundStatusName;
	}
	public void setRefundStatusName(String refundStatusName) {
		this.refundStatusName = refundStatusName;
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
	 * orderStatus and orderStatusName are independent values, like the refund status pair.
	 */
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderStatusName() {
		return orderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	public String getRefundGoodsName() {
		return refundGoodsName;
	}
	public void setRefundGoodsName(String refundGoodsName) {
		this.refundGoodsName = refundGoodsName;
	}
	public String getShopRemark() {
		return shopRemark;
	}
	public void setShopRemark(String shopRemark) {
		this.shopRemark = shopRemark;
	}
	public String getUserRefundApplyDate() {
		return userRefundApplyDate;
	}
	public void setUserRefundApplyDate(String userRefundApplyDate) {
		this.userRefundApplyDate = userRefundApplyDate;
	}
	public String getShopOpDate() {
		return shopOpDate;
	}
	public void setShopOpDate(String shopOpDate) {
		this.shopOpDate = shopOpDate;
	}
	public double getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}
	public double getOrderTotalFee() {
		return orderTotalFee;
	}
	public void setOrderTotalFee(double orderTotalFee) {
		this.orderTotalFee = orderTotalFee;
	}
	public double getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public String getShopRefuseReason() {
		return shopRefuseReason;
	}
	public void setShopRefuseReason(String shopRefuseReason) {
		this.shopRefuseReason = shopRefuseReason;
	}
	/**
	 * applyRefundMoney is a separate field from refundMoney, and neither setter adjusts the other.
	 */
	public double getApplyRefundMoney() {
		return applyRefundMoney;
	}
	public void setApplyRefundMoney(double applyRefundMoney) {
		this.applyRefundMoney = applyRefundMoney;
	}
	
	
}

/*
 * Holds one order for several screens and passes between them as a Serializable extra. Most fields
 * are read-only, and a few setters let a screen change the status, the medicines, the fees and the
 * refund id in place. No field is computed from another, so any values a screen changes must be
 * kept in step by the screen.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;
import java.util.List;

/**
 * One order as the back end returns it (order list, order detail, placed order). It travels
 * between screens as a Serializable extra, so every member type is Serializable too.
 */
public class OrderInfoBean implements Serializable {

	/**
	 * Fixed so that a serialized order still reads back after compatible class changes.
	 */
	private static final long serialVersionUID = 4620873915583102791L;

	private long orderId; // 订单编号
	private String orderNo; // 订单号
	/**
	 * The only boxed id, so it alone can be null; the primitive ids read as 0 when absent.
	 */
	private Long drugstoreInfoId; // 药房编号
	private String shopName;
	private String logoImg;
	private String fixNumber; // 固定电话
	private String huanxinid; // 药店环信用户名
	private String provinceName;
	private String cityName;
	private String districtName;
	private String streetAddr;
	private double lat;
	private double lng;
	private int status; // 0待付款 1待配送 2已配送 3已收货 4已取消 5自提 6待收货
	private String statusName;
	private String statusRemark;
	private List<OrderStatus> orderStatuses;
	private List<MedicineInfoBean> medicines;
	/**
	 * The four amounts are stored as given; for example, setting deliveryFee does not change
	 * totalFee.
	 */
	private double price; // 商品合计
	private double discountFee; // 改价金额
	private double deliveryFee; // 配送费
	private double totalFee; // 实付金额
	private ShopCouponModel shShopPromotionVoucherDTO; // 使用的优惠券
	private String paymentMethodCode;
	private String paymentMethodName;
	private String deliveryMethodCode; // 1自提 2/3配送
	private String deliveryMethodName;
	private long orderRefundId; // 退款编号，无退款时为0
	private String refundStatusCode;
	private String refundStatusName;
	private String commentCode; // 0未评价
	private String consigneeName;
	private String consigneePhone;
	private String consigneeAddress;
	private String remark;
	private String tradeNo; // 支付流水号
	private String createDate;
	private String opDate;
	private String opUserTypeCode; // 取消人 1买家 2商家
	/**
	 * Primitive long, so 0 when the order has no prescription.
	 */
	private long prescriptionInfoId;
	/**
	 * Null when the response omits it.
	 */
	private OutpatientInfo outpatientDTO;

	public long getOrderId() {
		return orderId;
	}

	/**
	 * Sets the id alone; the other fields stay as they are.
	 */
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public Long getDrugstoreInfoId() {
		return drugstoreInfoId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getLogoImg() {
		return logoImg;
	}

	public String getFixNumber() {
		return fixNumber;
	}

	public String getHuanxinid() {
		return huanxinid;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getStreetAddr() {
		return streetAddr;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Does not touch statusName, so a screen that sets one must set the other to keep the code and
	 * its label matching.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStatusRemark() {
		return statusRemark;
	}

	public List<OrderStatus> getOrderStatuses() {
		return orderStatuses;
	}

	public List<MedicineInfoBean> getMedicines() {
		return medicines;
	}

	/**
	 * Stores the given list reference as is.
	 */
	public void setMedicines(List<MedicineInfoBean> medicines) {
		this.medicines = medicines;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscountFee() {
		return discountFee;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}

	/**
	 * Changes only the delivery fee; call setTotalFee as well to keep the paid amount consistent.
	 */
	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}

	public ShopCouponModel getShShopPromotionVoucherDTO() {
		return shShopPromotionVoucherDTO;
	}

	public String getPaymentMethodCode() {
		return paymentMethodCode;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public String getDeliveryMethodCode() {
		return deliveryMethodCode;
	}

	public String getDeliveryMethodName() {
		return deliveryMethodName;
	}

	public long getOrderRefundId() {
		return orderRefundId;
	}

	/**
	 * Setting 0 marks the order as having no refund.
	 */
	public void setOrderRefundId(long orderRefundId) {
		this.orderRefundId = orderRefundId;
	}

	public String getRefundStatusCode() {
		return refundStatusCode;
	}

	public String getRefundStatusName() {
		return refundStatusName;
	}

	public String getCommentCode() {
		return commentCode;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public String getRemark() {
		return remark;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getOpDate() {
		return opDate;
	}

	public String getOpUserTypeCode() {
		return opUserTypeCode;
	}

	public long getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public OutpatientInfo getOutpatientDTO() {
		return outpatientDTO;
	}

}

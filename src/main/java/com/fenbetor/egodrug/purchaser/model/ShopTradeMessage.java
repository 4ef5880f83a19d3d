/*
 * Serializable holder for the text lines of a trade result message, together with a registration
 * code and outpatient charge id. It has plain fields with getters and setters and no logic of its
 * own.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field makes copies serialized before the change fail to deserialize.
 */
public class ShopTradeMessage implements Serializable{
	private String titleMsg;//标题：交易成功/交易失败
    private String tradeTimeMsg;//详情时间：2011-11-11 10:20
    private String tradeTypeMsg;//详情类型：刷卡/自由购
    private String tradeCashMsg;//详情金额：
    private String tradeUnitMsg;//详情单位：元
    //挂号码  门诊费用IDs
  	private String regCode;
  	/**
  	 * Kept as a String, so a value holding several ids stays in whatever joined form the sender
  	 * used.
  	 */
  	private String outpatientChargeId;
	public String getTitleMsg() {
		return titleMsg;
	}
	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}
	public String getTradeTimeMsg() {
		return tradeTimeMsg;
	}
	public void setTradeTimeMsg(String tradeTimeMsg) {
		this.tradeTimeMsg = tradeTimeMsg;
	}
	public String getTradeTypeMsg() {
		return tradeTypeMsg;
	}
	public void setTradeTypeMsg(String tradeTypeMsg) {
		this.tradeTypeMsg = tradeTypeMsg;
	}
	public String getTradeCashMsg() {
		return tradeCashMsg;
	}
	public void setTradeCashMsg(String tradeCashMsg) {
		this.tradeCashMsg = tradeCashMsg;
	}
	public String getTradeUnitMsg() {
		return tradeUnitMsg;
	}
	public void setTradeUnitMsg(String tradeUnitMsg) {
		this.tradeUnitMsg = tradeUnitMsg;
	}
	public String getRegCode() {
		return regCode;
	}
	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
	public String getOutpatientChargeId() {
		return outpatientChargeId;
	}
	public void setOutpatientChargeId(String outpatientChargeId) {
		this.outpatientChargeId = outpatientChargeId;
	}
    
}

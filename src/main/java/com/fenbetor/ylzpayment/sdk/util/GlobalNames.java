/*
 * Shared static settings and codes for the payment client. They cover server addresses, which can
 * be overridden by the system property ylzpayment.url, the public key and encryption switch that
 * CommonUtil.getRequestMap reads, server result codes, pay-right states, map key names for
 * bank-card fields, and service names. Apart from the SERVICE_* constants, all fields are public
 * non-final statics, so they can be reassigned at runtime.
 */
package com.fenbetor.ylzpayment.sdk.util;

/**
 * 
 * 常量
 * 
 *
 */
public class GlobalNames {
	public static String packageURL = "/com/fenbetor/ylzpayment/sdk";

	public static String mainPage = "http://www.portal-site.example/";
	public static String serviceAgreement_url = mainPage + "/normal/fwxy.html";
	public static String serviceCertIntro_url = mainPage + "/normal/smrz.html";
	/**
	 * serverRoot and serverBase read the same property with the same default; serverRoot adds
	 * "/publicRequest".
	 */
	public static String serverRoot = System.getProperty("ylzpayment.url", "https://www.gateway-site.example:10012") + "/publicRequest";
	public static String serverBase = System.getProperty("ylzpayment.url", "https://www.gateway-site.example:10012");
	/**
	 * CommonUtil uses this key to RSA-encrypt the per-request key sent under "key".
	 */
	public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC46JsJg4FD3a1PYbi1VuHPpVWRYS3pVtLLJtg5b2+by2SATeC6VPveEjLW6CN1Fnx/vOsPDU9CXZj8MNDziumezleXzV6BNUrOP5C2ngtdpKCngGWl2glVU1sWtTVOUexK4OoXjOhzqw0r8XRQJLNlNBvZQN8baQb4fwE1cksISwIDAQAB";

	/**
	 * When true, request fields are sent as AES-encrypted JSON; when false, they are sent as a
	 * plain map.
	 */
	public static boolean isEncrypt = true;
	public static int keyLen = 20;
	public static String randomStr = "5bxjcj";

	/**
	 * A result code equal to this value means success; the codes below name specific failures.
	 */
	public static String successCode = "00000";
	/**
	 * 根据身份证id无法获取到用户
	 */
	public static String noUserInfo = "00011";
	/**
	 * 该订单不允许找回支付密码
	 */
	public static String payRechargeNotPay = "04008";
	/**
	 * 获取银行卡类型失败
	 */
	public static String rechargeGetBankTypeError = "02007";
	/**
	 * 该订单已支付
	 */
	public static String payOrderHasPay = "04004";
	/**
	 * 该用户没有赋予支付权限，请先赋予
	 */
	public static String payNoPayRightCert = "04015";
	/**
	 * 该用户没有赋予支付权限，请先使用支付密码赋予支付权限
	 */
	public static String payNoPayRightPwd = "04016";
	/**
	 * 当前卡或者身份证已赋予过其他用户，无法操作
	 */
	public static String payHASPayRight = "04017";
	/**
	 * 没有赋权,使用短信验证码打开帐户
	 */
	public static String payNoPayRightCertOl = "04019";
	/**
	 * 支付密码错误
	 */
	public static String payPasswordError = "04013";
	/**
	 * 没有赋权
	 */
	public static String payNoPayRight = "04003";
	/**
	 * 用户未开通
	 */
	public static String payNoOpenId = "00200";

	/**
	 * 未建立关系
	 */
	public static String noUserLinkMsg = "00013";

	/**
	 * 可以支付
	 */
	public static String payRight_normal = "0";
	/**
	 * 需要赋权
	 */
	public static String payRight_cert = "1";
	/**
	 * 无支付权限 msg字段: 未绑定, 尚未开通支付服务
	 */
	public static String payRight_pwd = "2";
	/**
	 * 已开户,未赋权 msg字段: 请使用动态口令打开支付服务
	 */
	public static String payRight_cert_ol = "3";

	public static String MALE = "1";
	public static String FEMALE = "2";

	/**
	 * The bc_* values are map keys, not data. CommonUtil reads card holder details under these
	 * names and sends them as bankHolderIdNo, bankHolderName, bankCardNo and bankPhoneNo.
	 */
	public static String bc_accountIdno = "accountIdno";
	public static String bc_accountName = "accountName";
	public static String bc_accountNo = "accountNo";
	public static String bc_accountPhone = "accountPhone";
	public static String bc_bankCardId = "bankCardId";
	public static String bc_bankType = "bankType";
	public static String bc_bankCardType = "bankCardType";
	public static String bc_bankName = "bankName";
	public static String bc_bankCardTypeName = "bankCardTypeName";

	public static final String SERVICE_GET_TN = "userToken";// 获取 token ,来获取
														// openid
	public static final String SERVICE_GET_OPENID = "getOpenId";// 获取 openid
	public static final String SERVICE_GET_OPEN_ID_BY_SBCARD = "userOpenIdBySbCard";
	public static final String SERVICE_ACCOUNT_OPEN = "userOpenId";// 用户开通
	public static final String SERVICE_LOGIN = "userLogin";// 用户登录
	public static final String SERVICE_REGISTER_SMS = "userAuthorize";// 发送用户注册验证码
	public static String payDataKey = "paydata";
	public static String sKey = "s";
	public static String sysProvide = "SysProvide";
	public static String useTestMode = "UseTestMode";
	/** 重发验证码倒计时 */
    public static int verificationCodeDelay = 120;
    public static String upCertMoney = "1";
}

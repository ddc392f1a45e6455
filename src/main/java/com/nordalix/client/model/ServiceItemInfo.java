/*
 * Describes one service a dealer offers, with its member price and original price as text and a
 * flag for online payment. All members are plain getter and setter pairs with no checks.
 */
package com.nordalix.client.model;

/**
 * 商家服务项目
 */
public class ServiceItemInfo {

	private String serviceID; // 服务ID
	private String serviceName; // 服务名称
	private String serviceDesc; // 服务说明
	/**
	 * Both prices are numeric text; the detail page reads them with Double.parseDouble.
	 */
	private String memberPrice; // 会员价
	/**
	 * Held beside memberPrice so a page can show the saving: "120" and "100" parse to 120.0 and
	 * 100.0, a difference of 20.0. Text such as "" makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	private String srcPrice; // 原价
	/**
	 * false until set.
	 */
	private boolean payment; // 是否支持在线支付

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getSrcPrice() {
		return srcPrice;
	}

	public void setSrcPrice(String srcPrice) {
		this.srcPrice = srcPrice;
	}

	public boolean isPayment() {
		return payment;
	}

	public void setPayment(boolean payment) {
		this.payment = payment;
	}
}

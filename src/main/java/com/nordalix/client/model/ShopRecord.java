package com.nordalix.client.model;

/**
 * 消费记录
 */
public class ShopRecord {

	private String at; // 消费时间
	private String partnerid; // 商家ID
	private String partner; // 商家名称
	/**
	 * coupon and address come only with activity records, and stay null when the server sends
	 * none.
	 */
	private String coupon; // 消费码
	private String address; // 商家地址

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}

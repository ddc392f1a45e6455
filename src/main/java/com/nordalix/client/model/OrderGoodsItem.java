/*
 * Holds one purchased item of an order as plain fields with getter and setter pairs: what was
 * bought and how many, the coupon applied, how the payment splits between online and offline, and
 * the delivery contact details. Each setter stores its value unchanged and each getter returns it,
 * so keeping sendType and the filled contact group consistent is up to whoever fills the object.
 * Unset fields stay at the Java defaults: null, 0 or 0.0.
 */
package com.nordalix.client.model;

/**
 * 订单商品项
 */
public class OrderGoodsItem {

	private String goodsId; // 商品ID
	private String goodsName; // 商品名称
	private String goodsNo; // 商品编号
	/**
	 * No check is made, so zero or a negative count is stored as given.
	 */
	private int num; // 购买数量
	/**
	 * Free text; nothing here parses or splits it.
	 */
	private String otherInfo; // 所选商品参数
	/**
	 * The coupon pair stays null and 0 when the item used no coupon.
	 */
	private String couponsName; // 使用的优惠券名称
	/**
	 * Amounts are double, so sums follow binary floating point: 0.1 + 0.2 gives
	 * 0.30000000000000004, and display code has to round.
	 */
	private double couponsMoney; // 优惠券抵扣金额
	/**
	 * 1 is self pick-up (the partner fields are set), 2 is express delivery (the ex fields are
	 * set); the other group stays null.
	 */
	private int sendType; // 送货方式（1:自提;2:快递）
	/**
	 * The online and offline parts are stored separately and no total is computed here; 300.0
	 * online and 700.0 offline make 1000.0 only when a caller adds them.
	 */
	private double onlineMoney; // 在线支付金额
	private double offlineMoney; // 线下支付金额
	private String partnerName; // 自提商家名称
	private String partnerAddress; // 自提商家地址
	private String partnerPhone; // 自提商家电话
	private String exMan; // 收货人
	private String exPhone; // 收货人电话
	private String exAddress; // 收货地址
	private String exPost; // 邮编

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getCouponsName() {
		return couponsName;
	}

	public void setCouponsName(String couponsName) {
		this.couponsName = couponsName;
	}

	public double getCouponsMoney() {
		return couponsMoney;
	}

	public void setCouponsMoney(double couponsMoney) {
		this.couponsMoney = couponsMoney;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		// Any int is accepted; nothing restricts it to 1 or 2.
		this.sendType = sendType;
	}

	public double getOnlineMoney() {
		return onlineMoney;
	}

	public void setOnlineMoney(double onlineMoney) {
		this.onlineMoney = onlineMoney;
	}

	public double getOfflineMoney() {
		return offlineMoney;
	}

	public void setOfflineMoney(double offlineMoney) {
		this.offlineMoney = offlineMoney;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getPartnerAddress() {
		return partnerAddress;
	}

	public void setPartnerAddress(String partnerAddress) {
		this.partnerAddress = partnerAddress;
	}

	public String getPartnerPhone() {
		return partnerPhone;
	}

	public void setPartnerPhone(String partnerPhone) {
		this.partnerPhone = partnerPhone;
	}

	public String getExMan() {
		return exMan;
	}

	public void setExMan(String exMan) {
		this.exMan = exMan;
	}

	public String getExPhone() {
		return exPhone;
	}

	public void setExPhone(String exPhone) {
		this.exPhone = exPhone;
	}

	public String getExAddress() {
		return exAddress;
	}

	public void setExAddress(String exAddress) {
		this.exAddress = exAddress;
	}

	public String getExPost() {
		return exPost;
	}

	public void setExPost(String exPost) {
		this.exPost = exPost;
	}
}

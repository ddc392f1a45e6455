/*
 * Summary of one shop order: order number, order and payment state codes, payment type, money
 * totals, invoice header, dates, goods count, comment, first goods item and shipping data. State
 * fields are plain ints matched against the ORDER_STATE_ and PAY_STATE_ constants; setters accept
 * any int, so out-of-range codes are stored unchanged.
 */
package com.nordalix.client.model;

/**
 * 商城订单
 */
public class ShopOrder {

	/** 订单状态：已生效 */
	public static final int ORDER_STATE_VALID = 1;
	/** 订单状态：已作废 */
	public static final int ORDER_STATE_INVALID = 2;
	/** 订单状态：已完成 */
	public static final int ORDER_STATE_COMPLATE = 3;
	/** 订单状态：已退回 */
	public static final int ORDER_STATE_BACK = 4;
	/** 支付状态：待支付 */
	public static final int PAY_STATE_NO_PAY = 1;
	/** 支付状态：已支付 */
	public static final int PAY_STATE_PAYED = 2;

	private String orderNo; // 订单号
	/**
	 * Per the constants above, orderState uses 1 to 4 and payState 1 to 2; a new ShopOrder has
	 * both at 0, which matches no constant.
	 */
	private int orderState; // 订单状态（1:已生效;2:已作废;3:已完成;4:已退回）
	private int payState; // 支付状态（1:待支付;2:已支付）
	/**
	 * No constant in this class names an onlinePayType value.
	 */
	private int onlinePayType;// 支付方式
	/**
	 * The four money fields are set independently and never cross-checked, so nothing here ensures
	 * that, for example, online 80.0 plus offline 20.0 equals a total of 100.0.
	 */
	private double totalMoney; // 总价
	private double onlineTotalMoney; // 要在线支付的总价
	private double offlineTotalMoney; // 线下支付的总价
	private double realMoney; // 要从储蓄卡里扣的总价
	/**
	 * A plain string; this class does not tie it to InvoiceInfo's header constants.
	 */
	private String invoiceHead; // 发票抬头
	private String orderDate; //下单日期
	private String payDate; //支付日期
	/**
	 * goodsTotal is set directly, not counted; firstGoodsID and firstGoodsName describe only a
	 * single item.
	 */
	private int goodsTotal; //商品总数
	private String comment; //我的评价
	private String firstGoodsID; //第一个商品ID
	private String firstGoodsName; //第一个商品名称
	/**
	 * Same names as the shipping fields in OrderGoodsDetail, but these are separate values set on
	 * their own.
	 */
	private String expCompany; //物流公司名称
	private String expNo;//物流单号

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getPayState() {
		return payState;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public int getOnlinePayType() {
		return onlinePayType;
	}

	public void setOnlinePayType(int onlinePayType) {
		this.onlinePayType = onlinePayType;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public double getOnlineTotalMoney() {
		return onlineTotalMoney;
	}

	public void setOnlineTotalMoney(double onlineTotalMoney) {
		this.onlineTotalMoney = onlineTotalMoney;
	}

	public double getOfflineTotalMoney() {
		return offlineTotalMoney;
	}

	public void setOfflineTotalMoney(double offlineTotalMoney) {
		this.offlineTotalMoney = offlineTotalMoney;
	}

	public double getRealMoney() {
		return realMoney;
	}

	public void setRealMoney(double realMoney) {
		this.realMoney = realMoney;
	}

	public String getInvoiceHead() {
		return invoiceHead;
	}

	public void setInvoiceHead(String invoiceHead) {
		this.invoiceHead = invoiceHead;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public int getGoodsTotal() {
		return goodsTotal;
	}

	public void setGoodsTotal(int goodsTotal) {
		this.goodsTotal = goodsTotal;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getFirstGoodsID() {
		return firstGoodsID;
	}

	public void setFirstGoodsID(String firstGoodsID) {
		this.firstGoodsID = firstGoodsID;
	}

	public String getFirstGoodsName() {
		return firstGoodsName;
	}

	public void setFirstGoodsName(String firstGoodsName) {
		this.firstGoodsName = firstGoodsName;
	}

	public String getExpCompany() {
		return expCompany;
	}

	public void setExpCompany(String expCompany) {
		this.expCompany = expCompany;
	}

	public String getExpNo() {
		return expNo;
	}

	public void setExpNo(String expNo) {
		this.expNo = expNo;
	}
	
}

package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 会员服务预约订单
 */
public class ServiceOrder {

	private String id; // 预约记录ID
	private String orderID; // 订单号
	/**
	 * The reserved service; its scendOrderService holds the reserved sub-item with the date and
	 * price.
	 */
	private OrderService orderService; // 预约的服务
	private String dealerID; // 商家ID
	private String dealerName; // 商家名称
	/**
	 * The order list reads 0 as unconfirmed and any other value as confirmed.
	 */
	private int orderState; // 订单状态
	/**
	 * The order list reads 1 as paid.
	 */
	private int payState; // 支付状态
	private boolean comment; // 是否已评价
	private String authCode; // 服务验证码
	private int useTimes; // 可用次数
	private String plateNo; // 车牌号
	private boolean payable; // 是否可在线支付
	/**
	 * null when the order has no shop records.
	 */
	private ArrayList<ShopRecord> shopRecords; // 消费记录

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public OrderService getOrderService() {
		return orderService;
	}

	public void setOrderService(OrderService orderService) {
		this.orderService = orderService;
	}

	public String getDealerID() {
		return dealerID;
	}

	public void setDealerID(String dealerID) {
		this.dealerID = dealerID;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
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

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public int getUseTimes() {
		return useTimes;
	}

	public void setUseTimes(int useTimes) {
		this.useTimes = useTimes;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public boolean isPayable() {
		return payable;
	}

	public void setPayable(boolean payable) {
		this.payable = payable;
	}

	public ArrayList<ShopRecord> getShopRecords() {
		return shopRecords;
	}

	public void setShopRecords(ArrayList<ShopRecord> shopRecords) {
		this.shopRecords = shopRecords;
	}
}

package com.nordalix.client.model;

/**
 * 预约订单的服务项目
 */
public class OrderService {

	private String id; // 服务ID
	private String name; // 服务名称
	/**
	 * Only the second-level item carries the date and price; the top-level service leaves them
	 * null.
	 */
	private String orderDate; // 预约日期
	private String price; // 价格
	/**
	 * The reserved sub-item of this service; null on the sub-item itself.
	 */
	private OrderService scendOrderService; // 二级服务项目

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public OrderService getScendOrderService() {
		return scendOrderService;
	}

	public void setScendOrderService(OrderService scendOrderService) {
		this.scendOrderService = scendOrderService;
	}
}

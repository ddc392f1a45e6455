/*
 * Shipping data for an order together with its goods items: a courier name, a tracking number and
 * the item list. The list is held by reference and starts null, and no totals are computed from it
 * here.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 订单中的商品详细信息
 */
public class OrderGoodsDetail {

	private String expCompany; // 物流公司名
	private String expNo; // 物流单号
	private ArrayList<OrderGoodsItem> orderGoodsItems; // 订单商品列表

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

	public ArrayList<OrderGoodsItem> getOrderGoodsItems() {
		return orderGoodsItems;
	}

	public void setOrderGoodsItems(ArrayList<OrderGoodsItem> orderGoodsItems) {
		this.orderGoodsItems = orderGoodsItems;
	}
}

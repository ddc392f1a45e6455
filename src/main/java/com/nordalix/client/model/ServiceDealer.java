package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 服务提供商
 *
 * One class serves both levels: a provider holds its stores in stores, and a store leaves that
 * list null.
 */
public class ServiceDealer {

	private String id; // 商家ID
	private String name; // 商家名称
	private String address; // 地址
	private boolean payment; // 是否支持在线支付
	/**
	 * null when the provider has no stores.
	 */
	private ArrayList<ServiceDealer> stores; // 门店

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isPayment() {
		return payment;
	}

	public void setPayment(boolean payment) {
		this.payment = payment;
	}

	public ArrayList<ServiceDealer> getStores() {
		return stores;
	}

	public void setStores(ArrayList<ServiceDealer> stores) {
		this.stores = stores;
	}
}

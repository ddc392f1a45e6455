package com.nordalix.client.model;

/**
 * 服务卡
 */
public class ServiceCard {

	private String id; // 服务卡ID
	private String name; // 服务卡名称
	/**
	 * Text; "0" means free, and the card page reads any other value with Integer.parseInt.
	 */
	private String price; // 价格
	private String priceDesc; // 价格说明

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}
}

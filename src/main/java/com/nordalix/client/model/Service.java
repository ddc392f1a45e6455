package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 会员服务项目
 *
 * One class serves both levels: a top-level service holds its sub-items in serviceChildItem, and
 * a sub-item leaves that list null.
 */
public class Service {

	private String id; // 服务ID
	private String name; // 服务名称
	private String desc; // 服务说明
	private String step; // 服务流程
	private String unit; // 计价单位
	/**
	 * Text; the lists treat "0" as free.
	 */
	private String price; // 价格
	private boolean reserveable; // 是否可预约
	/**
	 * null when the service has no sub-items.
	 */
	private ArrayList<Service> serviceChildItem; // 子服务项目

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isReserveable() {
		return reserveable;
	}

	public void setReserveable(boolean reserveable) {
		this.reserveable = reserveable;
	}

	public ArrayList<Service> getServiceChildItem() {
		return serviceChildItem;
	}

	public void setServiceChildItem(ArrayList<Service> serviceChildItem) {
		this.serviceChildItem = serviceChildItem;
	}
}

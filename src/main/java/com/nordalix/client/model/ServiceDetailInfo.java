/*
 * Service detail made of an opening-hours string, a list of service items and a list of dealer
 * addresses. Both lists are held by reference and start null.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 服务详情
 */
public class ServiceDetailInfo {

	private String openingTime; // 营业时间
	private ArrayList<ServiceItemInfo> serviceItemInfos; // 服务信息列表
	/**
	 * The field and its accessors are spelled Adderss.
	 */
	private ArrayList<DealerAddressInfo> dealerAdderssInfos;

	public String getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(String openingTime) {
		this.openingTime = openingTime;
	}

	public ArrayList<ServiceItemInfo> getServiceItemInfos() {
		return serviceItemInfos;
	}

	public void setServiceItemInfos(ArrayList<ServiceItemInfo> serviceItemInfos) {
		this.serviceItemInfos = serviceItemInfos;
	}

	public ArrayList<DealerAddressInfo> getDealerAdderssInfos() {
		return dealerAdderssInfos;
	}

	public void setDealerAdderssInfos(
			ArrayList<DealerAddressInfo> dealerAdderssInfos) {
		this.dealerAdderssInfos = dealerAdderssInfos;
	}
}

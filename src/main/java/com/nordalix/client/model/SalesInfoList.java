package com.nordalix.client.model;

import java.util.List;

/**
 * 购车促销信息列表
 */
public class SalesInfoList {

	/**
	 * null until set; GlobalHelper.getSalesInfoList sets it only when the server sent at least
	 * one promotion and otherwise returns no list object at all.
	 */
	private List<SalesInfo> salesInfos; // 促销信息

	public List<SalesInfo> getSalesInfos() {
		return salesInfos;
	}

	public void setSalesInfos(List<SalesInfo> salesInfos) {
		this.salesInfos = salesInfos;
	}
}

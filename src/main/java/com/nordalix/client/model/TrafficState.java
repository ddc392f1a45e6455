package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 区域路况
 */
public class TrafficState {

	private String publishTime; // 发布时间
	private String area; // 区域
	/**
	 * null when the query failed; an empty list when the area has no roads listed.
	 */
	private ArrayList<TrafficStateItem> trafficStateItems; // 各道路状况

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public ArrayList<TrafficStateItem> getTrafficStateItems() {
		return trafficStateItems;
	}

	public void setTrafficStateItems(ArrayList<TrafficStateItem> trafficStateItems) {
		this.trafficStateItems = trafficStateItems;
	}
}

/*
 * One road's traffic state, with int codes and text label constants for each state, plus -1 and
 * its label standing for all states.
 */
package com.nordalix.client.model;

/**
 * 路况状态信息
 */
public class TrafficStateItem {

	public static final int TRAFFIC_STATE_ALL = -1;
	public static final int TRAFFIC_STATE_GREEN = 1;
	public static final int TRAFFIC_STATE_MORE = 2;
	public static final int TRAFFIC_STATE_STOP = 3;
	public static final String TRAFFIC_STATE_ALL_LABEL = "所有";
	public static final String TRAFFIC_STATE_GREEN_LABEL = "通畅";
	public static final String TRAFFIC_STATE_MORE_LABEL = "拥挤";
	public static final String TRAFFIC_STATE_STOP_LABEL = "堵塞";

	private String line;// 道路
	/**
	 * stateCode is a String while the constants are ints, so matching needs Integer.parseInt or a
	 * string such as "1"; stateText is stored separately and is not derived from the code.
	 */
	private String stateCode;// 状态代码 GREEN(1) 、 MORE(2) 、 STOP(3)
	private String stateText;// 状态描述

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getStateText() {
		return stateText;
	}

	public void setStateText(String stateText) {
		this.stateText = stateText;
	}
}

package com.nordalix.client.model;

/**
 * 网络连接状态
 */
public class NetworkState {

	/**
	 * false until set; GlobalHelper.getNetworkState sets it from whether the phone has an active
	 * network.
	 */
	private boolean enable; // 网络是否可用
	private String type; // 网络类型名称，如 WIFI、MOBILE

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setType(String type) {
		this.type = type;
	}
}

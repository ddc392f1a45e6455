package com.nordalix.client.model;

/**
 * 用户行为记录
 *
 * Filled by ActiveDetailActivity and handed to SystemConfig.saveActionFollow, which stores it
 * with JsonUtil.toJson: the field names are the saved keys, and null fields are left out.
 */
public class UserActionFollow {

	private String action; // 行为，如 "detail"
	private String model; // 模块，如 "active"
	private String id; // 对象ID
	/**
	 * Both stay null when no position is known.
	 */
	private String jin; // 经度
	private String wei; // 纬度
	private String time; // 时间 yyyy-MM-dd HH:mm:ss

	public void setAction(String action) {
		this.action = action;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJin(String jin) {
		this.jin = jin;
	}

	public void setWei(String wei) {
		this.wei = wei;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

package com.nordalix.client.model;

/**
 * 违章查询历史记录
 *
 * Saved by the pages as "plateNo,frameNo" pairs joined with "|".
 */
public class TrafficQueryHistory {

	private String plateNo; // 车牌号
	private String frameNo; // 车架号

	public String getPlateNo() {
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public String getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}
}

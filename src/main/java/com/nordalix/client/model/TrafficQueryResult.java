/*
 * Carries one traffic-violation result as seven text fields: time, place, handling office, fine,
 * category, detail and points. Each field is written by a setter, and all but category also have a
 * getter.
 */
package com.nordalix.client.model;

/**
 * 违章查询结果
 */
public class TrafficQueryResult {

	private String time; // 违章时间
	private String location; // 违章地点
	private String agency; // 处理机关
	/**
	 * The fine is kept as text, so nothing here parses, checks or rounds it as a number; the same
	 * holds for the points in score.
	 */
	private String amount; // 罚款金额
	private String category; // 违章类别
	private String detail; // 违章内容
	private String score; // 扣分

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}

/*
 * Records one user's rating of a service: who rated it and when, three numeric scores, an overall
 * verdict and the written text. Speed, attitude and quality have setters only, so just the overall
 * verdict and the text can be read back.
 */
package com.nordalix.client.model;

/**
 * 服务评价
 */
public class ServiceComment {

	private String userID; // 评价人ID
	private String userName; // 评价人昵称
	private String at; // 评价时间
	/**
	 * No range is enforced on the scores; any int, negative included, is stored as given.
	 */
	private int speed; // 速度评分
	private int attitude; // 态度评分
	private int quality; // 质量评分
	/**
	 * 1 good, 2 middle, 3 bad; the list shows any other value as good.
	 */
	private int sumComment; // 总体评价（1:好评;2:中评;3:差评）
	private String text; // 评价内容

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setAttitude(int attitude) {
		this.attitude = attitude;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getSumComment() {
		return sumComment;
	}

	public void setSumComment(int sumComment) {
		this.sumComment = sumComment;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

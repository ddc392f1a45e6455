/*
 * Holds one news picture in three sizes plus a description; the three URLs are independent
 * strings, and none is derived from another.
 */
package com.nordalix.client.model;

/**
 * 新闻图片
 */
public class NewsPic {

	private String bigPicUrl; // 大图URL
	/**
	 * Spelled smll; the accessors follow it as getSmllPicUrl and setSmllPicUrl.
	 */
	private String smllPicUrl; // 小图URL
	private String srcPicUrl; // 原始图URL
	private String desc; // 描述

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public String getSmllPicUrl() {
		return smllPicUrl;
	}

	public void setSmllPicUrl(String smllPicUrl) {
		this.smllPicUrl = smllPicUrl;
	}

	public String getSrcPicUrl() {
		return srcPicUrl;
	}

	public void setSrcPicUrl(String srcPicUrl) {
		this.srcPicUrl = srcPicUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

package com.nordalix.client.model;

/**
 * 新闻列表项
 */
public class NewsInfo {

	private String id; // 文章ID
	private String site; // 站点
	private String channel; // 频道
	private String url; // 文章URL
	private String title; // 标题
	private String publishTime; // 发布时间
	private String sumary; // 摘要
	/**
	 * "" when the news has no title picture; the lists call getPic().equals(""), so it must not
	 * be null.
	 */
	private String pic; // 标题图片URL
	private String src; // 来源
	private boolean groupPic; // 是否组图新闻

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setSumary(String sumary) {
		this.sumary = sumary;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public boolean isGroupPic() {
		return groupPic;
	}

	public void setGroupPic(boolean groupPic) {
		this.groupPic = groupPic;
	}
}

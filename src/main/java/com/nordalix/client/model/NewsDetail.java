package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 新闻详情
 */
public class NewsDetail {

	private String id; // 文章ID
	private String site; // 站点
	private String channel; // 频道
	private String title; // 标题
	private String content; // 正文(HTML)
	private String editor; // 编辑
	private String publishTime; // 发布时间
	private String src; // 来源
	private String url; // 文章URL
	/**
	 * null until set; only the CMS detail sets it, the sale and 4S shop details leave it unset.
	 */
	private ArrayList<NewsPic> newsPics; // 组图

	public void setId(String id) {
		this.id = id;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<NewsPic> getNewsPics() {
		return newsPics;
	}

	public void setNewsPics(ArrayList<NewsPic> newsPics) {
		this.newsPics = newsPics;
	}
}

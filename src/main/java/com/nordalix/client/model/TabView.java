package com.nordalix.client.model;

import android.graphics.drawable.Drawable;

/**
 * 标签页(Tab)的标题信息
 */
public class TabView {
	/** 标签名称 */
	private String tabName;
	/** 标签图标 */
	private Drawable tabIcon;
	/**
	 * data1 and data2 are free-form values kept with the tab; the screens give them their meaning
	 * (the goods list keeps its sort field and sort direction here).
	 */
	private String data1;
	private String data2;

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public Drawable getTabIcon() {
		return tabIcon;
	}

	public void setTabIcon(Drawable tabIcon) {
		this.tabIcon = tabIcon;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}
}

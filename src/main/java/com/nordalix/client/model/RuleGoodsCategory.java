/*
 * Pairs a goods category id with its display name for a coupon rule; only the name can be read
 * back.
 */
package com.nordalix.client.model;

/**
 * 优惠券适用的商品类别
 */
public class RuleGoodsCategory {

	private String goodsCategoryId; // 类别ID
	private String goodsCategoryName; // 类别名称

	public void setGoodsCategoryId(String goodsCategoryId) {
		this.goodsCategoryId = goodsCategoryId;
	}

	/**
	 * Returns null until setGoodsCategoryName is called.
	 */
	public String getGoodsCategoryName() {
		return goodsCategoryName;
	}

	public void setGoodsCategoryName(String goodsCategoryName) {
		this.goodsCategoryName = goodsCategoryName;
	}
}

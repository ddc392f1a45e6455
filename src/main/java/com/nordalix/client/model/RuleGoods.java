/*
 * Pairs a goods id with its name for a coupon rule; only the name has a getter.
 */
package com.nordalix.client.model;

/**
 * 优惠券适用的商品
 */
public class RuleGoods {

	private String goodsId; // 商品ID
	private String goodsName; // 商品名称

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}

package com.nordalix.client.model;

/**
 * 购物车商品
 *
 * The cart is saved with JsonUtil.toJson, which writes the fields under their own names, and the
 * shop pages read it back under those names, so renaming a field breaks saved carts. The pages
 * read every key with getString/getInt, and JsonUtil leaves out null fields, so a cart saved with
 * a null field cannot be read back.
 */
public class ShopCart {

	private String goodsId; // 商品ID
	private String goodsName; // 商品名称
	private String goodsNo; // 商品编号
	private double price; // 单价
	/**
	 * When above 0, this much per item is paid online and the rest of the price offline; at 0 the
	 * whole price is paid online.
	 */
	private double bestLowPay; // 最低在线支付金额(定金)
	private double exPrice; // 运费
	/**
	 * 1 is self pick-up, 2 is express delivery.
	 */
	private int sendType; // 送货方式
	private boolean couponAble; // 是否可用优惠券
	private String picId; // 商品图片ID
	private String userId; // 会员ID，未登录为空串
	private int total; // 数量
	/**
	 * MD5 of selectParameter; it tells apart carts of the same goods with different options.
	 */
	private String paramMd5; // 所选参数的MD5
	private String selectParameter; // 所选参数，如 "颜色:红;尺寸:大"

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getBestLowPay() {
		return bestLowPay;
	}

	public void setBestLowPay(double bestLowPay) {
		this.bestLowPay = bestLowPay;
	}

	public double getExPrice() {
		return exPrice;
	}

	public void setExPrice(double exPrice) {
		this.exPrice = exPrice;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public boolean isCouponAble() {
		return couponAble;
	}

	public void setCouponAble(boolean couponAble) {
		this.couponAble = couponAble;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getParamMd5() {
		return paramMd5;
	}

	public void setParamMd5(String paramMd5) {
		this.paramMd5 = paramMd5;
	}

	public String getSelectParameter() {
		return selectParameter;
	}

	public void setSelectParameter(String selectParameter) {
		this.selectParameter = selectParameter;
	}
}

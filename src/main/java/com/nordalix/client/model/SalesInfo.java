/*
 * Holds one car promotion: its price and terms, the brand, series and model it covers, and the
 * dealer offering it. Every value, ids and price included, is a String, so any check on an id is
 * string equality rather than a numeric comparison. Setters store values as given, and nothing
 * here validates or converts them.
 */
package com.nordalix.client.model;

/**
 * 购车促销信息
 *
 * Every field is text as the server sends it. Where the server sends null, GlobalHelper stores ""
 * (price, endAt, seriesName, address, phone, url, city) or "0" (brandID, seriesID, modelID, aid),
 * and the lists compare against those values.
 */
public class SalesInfo {

	private String id; // 促销ID
	/**
	 * Text, so sorting on it compares characters, not amounts: "100000" sorts before "98000"
	 * because '1' comes before '9'.
	 */
	private String price; // 优惠价
	private String info; // 促销说明
	/**
	 * Kept as text; nothing here parses the date or checks it against publishedAt.
	 */
	private String endAt; // 截止日期
	private String gift; // 赠品/其它优惠
	private String publishedAt; // 发布时间
	/**
	 * Brand, series and model are three levels, each held as an id plus a name; nothing here
	 * checks that the model belongs to the series or the series to the brand.
	 */
	private String brandID; // 品牌ID
	private String brandName; // 品牌名称
	/**
	 * Has a setter but no getter in this class.
	 */
	private String brandLogo; // 品牌Logo URL
	private String seriesID; // 车系ID
	private String seriesName; // 车系名称
	private String modelID; // 车型ID
	private String modelName; // 车型名称
	/**
	 * The four dealer values are stored independently; the short name is not derived from the full
	 * name.
	 */
	private String dealerID; // 经销商ID
	private String dealerCode; // 经销商代码
	private String dealerFullName; // 经销商全称
	private String dealerSimpleName; // 经销商简称
	private String address; // 经销商地址
	private String phone; // 经销商电话
	private String url; // 详情URL
	private String aid; // 关联的文章ID
	private String city; // 城市

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getEndAt() {
		return endAt;
	}

	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getBrandID() {
		return brandID;
	}

	public void setBrandID(String brandID) {
		this.brandID = brandID;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	public String getSeriesID() {
		return seriesID;
	}

	public void setSeriesID(String seriesID) {
		this.seriesID = seriesID;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getModelID() {
		return modelID;
	}

	public void setModelID(String modelID) {
		this.modelID = modelID;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDealerID() {
		return dealerID;
	}

	public void setDealerID(String dealerID) {
		this.dealerID = dealerID;
	}

	public String getDealerCode() {
		return dealerCode;
	}

	public void setDealerCode(String dealerCode) {
		this.dealerCode = dealerCode;
	}

	public String getDealerFullName() {
		return dealerFullName;
	}

	public void setDealerFullName(String dealerFullName) {
		this.dealerFullName = dealerFullName;
	}

	public String getDealerSimpleName() {
		return dealerSimpleName;
	}

	public void setDealerSimpleName(String dealerSimpleName) {
		this.dealerSimpleName = dealerSimpleName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * url and aid have setters only, so their values cannot be read back through this class.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}

/*
 * Mutable bean for one member's car: brand and series as id and name pairs, identification
 * numbers, purchase details, insurance, and the 4S dealer it belongs to. Every field is a String,
 * dates and mileage included, so no format or range is checked here, and code that compares or
 * calculates with them must parse the text first. Fields start null and change only through their
 * matching setter.
 */
package com.nordalix.client.model;

/**
 * 我的车辆信息
 */
public class MemberCarInfo {

	/**
	 * Each id and its name are stored independently; setting one never updates its partner, so
	 * change both together when the brand or series changes.
	 */
	private String autoBrandId; // 汽车-品牌ID
	private String autoBrandName; // 汽车-品牌名
	private String autoSeriesId; // 汽车-车系ID
	private String autoSeriesName; // 汽车-车系名
	private String plateNo; // 车牌号
	private String frameNo; // 车架号
	private String buyDate; // 购车日期
	private String mileage; // 行驶里程
	private String carColor; // 车身颜色
	private String carModel;// 型号
	private String image;// 车辆照片
	
	/**
	 * Insurance fields are kept exactly as given; insureExpireDate is never parsed into a date
	 * here.
	 */
	private String insurer;//保险承保人
	private String insureExpireDate;//保险到期日期
	
	/**
	 * Accessors keep the underscore in their names, getFours_id and setFours_id, and the two
	 * fields are set independently like the other id and name pairs.
	 */
	private String fours_id;//4s商家ID
	private String fours_name;//4s商家名称
	
	public String getInsurer() {
		return insurer;
	}

	public void setInsurer(String insurer) {
		this.insurer = insurer;
	}

	public String getInsureExpireDate() {
		return insureExpireDate;
	}

	public void setInsureExpireDate(String insureExpireDate) {
		this.insureExpireDate = insureExpireDate;
	}

	public String getAutoBrandId() {
		return autoBrandId;
	}

	public void setAutoBrandId(String autoBrandId) {
		this.autoBrandId = autoBrandId;
	}

	public String getAutoBrandName() {
		return autoBrandName;
	}

	public void setAutoBrandName(String autoBrandName) {
		this.autoBrandName = autoBrandName;
	}

	public String getAutoSeriesId() {
		return autoSeriesId;
	}

	public void setAutoSeriesId(String autoSeriesId) {
		this.autoSeriesId = autoSeriesId;
	}

	public String getAutoSeriesName() {
		return autoSeriesName;
	}

	public void setAutoSeriesName(String autoSeriesName) {
		this.autoSeriesName = autoSeriesName;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public String getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFours_id() {
		return fours_id;
	}

	public void setFours_id(String fours_id) {
		this.fours_id = fours_id;
	}

	public String getFours_name() {
		return fours_name;
	}

	public void setFours_name(String fours_name) {
		this.fours_name = fours_name;
	}
	
}

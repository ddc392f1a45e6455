package com.nordalix.client.model;

/**
 *新车
 */
public class NewCar {
	
	/**
	 * Shares no code with MemberCarInfo, though both hold similar car data, so a field added to
	 * one is absent from the other.
	 */
	private String uid;//id
	private String autoBrandID;// 品牌ID
	private String autoBrandName;// 品牌名
	private String autoSeriesID;// 车系ID
	private String autoSeriesName;// 车系名称
	/**
	 * Only the URL string is held; no image is fetched or cached here.
	 */
	private String autoPicUrl; // 车辆图片
	/**
	 * The engine number has no counterpart in MemberCarInfo.
	 */
	private String enginNo;//发动机号
	private String plateNo; // 牌照号
	private String frameNo; // 车架号
	/**
	 * Dates and mileage are Strings; the setters store them unparsed, so their format is whatever
	 * the caller passes in.
	 */
	private String buyDate; // 购车日期
	private String autoColor; // 车的颜色
	private String mileage; // 行驶里程
	private String insuranceCompany;// 保险公司
	/**
	 * Company and expiry date are set separately, so either may be null while the other holds a
	 * value.
	 */
	private String insuranceExpires;// 保险到期日期
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the autoBrandID
	 */
	public String getAutoBrandID() {
		return autoBrandID;
	}

	/**
	 * @param autoBrandID the autoBrandID to set
	 */
	public void setAutoBrandID(String autoBrandID) {
		this.autoBrandID = autoBrandID;
	}

	/**
	 * @return the autoBrandName
	 */
	public String getAutoBrandName() {
		return autoBrandName;
	}

	/**
	 * @param autoBrandName the autoBrandName to set
	 */
	public void setAutoBrandName(String autoBrandName) {
		this.autoBrandName = autoBrandName;
	}

	/**
	 * @return the autoSeriesID
	 */
	public String getAutoSeriesID() {
		return autoSeriesID;
	}

	/**
	 * @param autoSeriesID the autoSeriesID to set
	 */
	public void setAutoSeriesID(String autoSeriesID) {
		this.autoSeriesID = autoSeriesID;
	}

	/**
	 * @return the autoSeriesName
	 */
	public String getAutoSeriesName() {
		return autoSeriesName;
	}

	/**
	 * @param autoSeriesName the autoSeriesName to set
	 */
	public void setAutoSeriesName(String autoSeriesName) {
		this.autoSeriesName = autoSeriesName;
	}

	

	/**
	 * @return the plateNo
	 */
	public String getPlateNo() {
		return plateNo;
	}

	/**
	 * @param plateNo the plateNo to set
	 */
	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	/**
	 * @return the frameNo
	 */
	public String getFrameNo() {
		return frameNo;
	}

	/**
	 * @param frameNo the frameNo to set
	 */
	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	/**
	 * @return the buyDate
	 */
	public String getBuyDate() {
		return buyDate;
	}

	/**
	 * @param buyDate the buyDate to set
	 */
	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	/**
	 * @return the autoColor
	 */
	public String getAutoColor() {
		return autoColor;
	}

	/**
	 * @param autoColor the autoColor to set
	 */
	public void setAutoColor(String autoColor) {
		this.autoColor = autoColor;
	}

	/**
	 * @return the enginNo
	 */
	public String getEnginNo() {
		return enginNo;
	}

	/**
	 * @param enginNo the enginNo to set
	 */
	public void setEnginNo(String enginNo) {
		this.enginNo = enginNo;
	}

	/**
	 * @return the mileage
	 */
	public String getMileage() {
		return mileage;
	}

	/**
	 * @param mileage the mileage to set
	 */
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	/**
	 * @return the insuranceCompany
	 */
	public String getInsuranceCompany() {
		return insuranceCompany;
	}

	/**
	 * @param insuranceCompany the insuranceCompany to set
	 */
	public void setInsuranceCompany(String insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

	/**
	 * @return the insuranceExpires
	 */
	public String getInsuranceExpires() {
		return insuranceExpires;
	}

	/**
	 * @param insuranceExpires the insuranceExpires to set
	 */
	public void setInsuranceExpires(String insuranceExpires) {
		this.insuranceExpires = insuranceExpires;
	}

	/**
	 * @param autoPicUrl the autoPicUrl to set
	 */
	public void setAutoPicUrl(String autoPicUrl) {
		this.autoPicUrl = autoPicUrl;
	}

	/**
	 * @return the autoPicUrl
	 */
	public String getAutoPicUrl() {
		return autoPicUrl;
	}

	
	
	
}

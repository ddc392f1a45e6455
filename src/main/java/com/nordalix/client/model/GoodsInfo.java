/*
 * Mutable record for one goods entry: identifiers, text fields, double money fields, int counters,
 * flags, picture strings and two lists, parameters and pics. Each field has a plain getter and
 * setter, and no value is derived from another. Initial values differ per field: category, brand
 * and installFeeDesc start as empty strings and the price fields start at 0.0, while the other
 * strings and both lists start null.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 商品信息定义
 */
public class GoodsInfo {

    private String id;
    private String cityId;
    private String goodsNo;
    private String goodsName;
    /**
     * Starts as an empty string rather than null, so string calls made before any setter runs do
     * not throw NullPointerException; setCategory(null) can still make it null, and the same holds
     * for brand.
     */
    private String category = "";
    private String brand = "";
    // 价格属性
    private double price = 0.0;
    private double srcPrice = 0.0;
    private double deposit = 0.0;
    private double installFee = 0.0;
    /**
     * Starts empty; setInstallFeeDesc(null) makes it null.
     */
    private String installFeeDesc = "";

    /**
     * Plain ints with no bounds checks, so negative values are accepted and incrementing past
     * Integer.MAX_VALUE wraps to a negative number.
     */
    private int browseVol;
    private int salesVol;
    /**
     * A bare int code that defaults to 0; this class defines no constants for its values.
     */
    private int defaultSendType;
    private boolean isCouponAble;

    // 运费
    private double expressFee;
    private String bagInfo;
    private String afterService;
    /**
     * Kept as a raw string; no date parsing happens here.
     */
    private String storeDate;
    private String adjustPriceMsg;
    private String titlePic;
    private String titleMidPic;


    /**
     * Both lists are stored and returned by reference and stay null, not empty, until set.
     */
    private ArrayList<GoodsCategoryParameter> parameters;
    private ArrayList<GoodsPic> pics;

    /**
     * Set separately from the isOrderSelect flags of the entries in parameters and never derived
     * from them here, so the two can disagree.
     */
    private boolean isOrderSelectParam = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getGoodsNo() {
        return goodsNo;
    }

    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSrcPrice() {
        return srcPrice;
    }

    public void setSrcPrice(double srcPrice) {
        this.srcPrice = srcPrice;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getInstallFee() {
        return installFee;
    }

    public void setInstallFee(double installFee) {
        this.installFee = installFee;
    }

    public double getExpressFee() {
        return expressFee;
    }

    public void setExpressFee(double expressFee) {
        this.expressFee = expressFee;
    }

    public String getStoreDate() {
        return storeDate;
    }

    public void setStoreDate(String storeDate) {
        this.storeDate = storeDate;
    }

    public String getAdjustPriceMsg() {
        return adjustPriceMsg;
    }

    public void setAdjustPriceMsg(String adjustPriceMsg) {
        this.adjustPriceMsg = adjustPriceMsg;
    }

    public String getBagInfo() {
        return bagInfo;
    }

    public void setBagInfo(String bagInfo) {
        this.bagInfo = bagInfo;
    }

    public String getAfterService() {
        return afterService;
    }

    public void setAfterService(String afterService) {
        this.afterService = afterService;
    }

    public ArrayList<GoodsCategoryParameter> getParameters() {
        return parameters;
    }

    public void setParameters(ArrayList<GoodsCategoryParameter> parameters) {
        this.parameters = parameters;
    }

    public int getBrowseVol() {
        return browseVol;
    }

    public void setBrowseVol(int browseVol) {
        this.browseVol = browseVol;
    }

    public int getSalesVol() {
        return salesVol;
    }

    public void setSalesVol(int salesVol) {
        this.salesVol = salesVol;
    }

    public ArrayList<GoodsPic> getPics() {
        return pics;
    }

    public void setPics(ArrayList<GoodsPic> pics) {
        this.pics = pics;
    }

    public int getDefaultSendType() {
        return defaultSendType;
    }

    public void setDefaultSendType(int defaultSendType) {
        this.defaultSendType = defaultSendType;
    }

    public boolean isCouponAble() {
        return isCouponAble;
    }

    public void setCouponAble(boolean isCouponAble) {
        this.isCouponAble = isCouponAble;
    }

    public String getTitlePic() {
        return titlePic;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public String getInstallFeeDesc() {
        return installFeeDesc;
    }

    public void setInstallFeeDesc(String installFeeDesc) {
        this.installFeeDesc = installFeeDesc;
    }

    public boolean isOrderSelectParam() {
        return isOrderSelectParam;
    }

    public void setOrderSelectParam(boolean isOrderSelectParam) {
        this.isOrderSelectParam = isOrderSelectParam;
    }

    public String getTitleMidPic() {
        return titleMidPic;
    }

    public void setTitleMidPic(String titleMidPic) {
        this.titleMidPic = titleMidPic;
    }

}

/*
 * Model for one activity: prices, participation limits, category, contact data, images, goods,
 * participating dealers, and the signup and service windows. It is a plain holder: getters return
 * the stored references and setters replace them, so arrays and lists are shared with callers, not
 * copied. All fields start at Java defaults (null, 0 or false), except isAcceptOrder, which starts
 * as true. The class constants are fixed category identifier strings.
 */
package com.nordalix.client.model;

import java.util.ArrayList;
import java.util.List;

public class ActiveInfo {

    private String cid;
    private String activeID;
    /**
     * price and srcPrice are doubles, while minPayAmount, minPayAmountForChild and childPrice
     * below are floats. Arithmetic that mixes the two promotes the result to double.
     */
    private double price;
    private double srcPrice;
    private String name;
    private String description;
    /**
     * member and ismember are plain ints with no range checks here.
     */
    private int member;
    private int ismember;
    private int buyPerMember;
    /**
     * min and max are stored independently; nothing in this class enforces min <= max.
     */
    private int min;
    private int max;
    private String cataId;
    private String cataName;
    private int comment;
    /**
     * Images come in several forms: activeImages and activePhoto as arrays, activePhotos as a
     * single string, and activeImage below. Each is set separately, and none is derived from
     * another.
     */
    private String[] activeImages;
    private String activePhotos;
    private String[] activePhoto;
    private String city;
    private String address;
    private String phone;
    private String activeImage;
    private String categoryName;
    private boolean paymentforce;
    /**
     * goods is declared as an ArrayList, while activeDealers below is a List.
     */
    private ArrayList<GoodsInfo> goods;

    /*活动级别参数区域-開始*/
    private List<ActiveDealer> activeDealers;


    /**
     * The four time fields are kept as raw strings; no parsing happens here, and no order is
     * checked between the join and service times.
     */
    private String joinStartAt;

    private String joinEndAt;

    private String serviceStartAt;

    private String serviceExpireAt;

    /**
     * registrable is a String, not a boolean, so callers compare its text.
     */
    private String registrable;//是否可报名

    private float minPayAmount;//该活动最低付款额度

    private float minPayAmountForChild;//子活动最低付款额度

    /**
     * assistField is a raw array that is stored and returned without copying.
     */
    private String[] assistField;//辅助信息字段

    /**
     * A boxed Boolean that starts as true, so getIsAcceptOrder returns true until it is set. If it
     * is set to null, unboxing the getter's result into a boolean throws a NullPointerException.
     */
    private Boolean isAcceptOrder=true;

    private float childPrice;
    /*活动级别参数区域-結束*/

    public static final String ACTIVE_CATEGORY_MS = "4f97861d504a1322110000a6";
    /**
     * Plain String constants, so comparisons against them should use equals rather than ==.
     */
    public static final String ACTIVE_CATEGORY_YL = "4f978652504a130e11000094";
    public static final String ACTIVE_CATEGORY_GC = "4f9785f5504a131f11000079";
    public static final String ACTIVE_CATEGORY_ZJ = "4fbafe3f504a130c0c00000e";
    public static final String ACTIVE_CATEGORY_QT = "4fbb405b504a13232800001f";
    public static final String ACTIVE_CATEGORY_WX = "4ef60937a0beac2e1700001d";
    public static final String ACTIVE_CATEGORY_XC = "4ef60936a0beac291700000b";
    public static final String ACTIVE_CATEGORY_MR = "4ef60936a0beac291700000b";

    public String getActiveID() {
        return activeID;
    }

    /**
     * The parameter name differs from the field; the value stored here is what getActiveID
     * returns.
     */
    public void setActiveID(String _id) {
        this.activeID = _id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getActiveImage() {
        return activeImage;
    }

    public void setActiveImage(String activeImage) {
        this.activeImage = activeImage;
    }

    public int getMember() {
        return member;
    }

    public void setMember(int member) {
        this.member = member;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getIsmember() {
        return ismember;
    }

    public void setIsmember(int ismember) {
        this.ismember = ismember;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getSrcPrice() {
        return srcPrice;
    }

    public void setSrcPrice(double srcPrice) {
        this.srcPrice = srcPrice;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getBuyPerMember() {
        return buyPerMember;
    }

    public void setBuyPerMember(int buyPerMember) {
        this.buyPerMember = buyPerMember;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    /**
     * Returns the stored array itself, so changes the caller makes are visible through this
     * object.
     */
    public String[] getActiveImages() {
        return activeImages;
    }

    public void setActiveImages(String[] activeImages) {
        this.activeImages = activeImages;
    }

    public String getActivePhotos() {
        return activePhotos;
    }

    public void setActivePhotos(String activePhotos) {
        this.activePhotos = activePhotos;
    }

    public String[] getActivePhoto() {
        return activePhoto;
    }

    public void setActivePhoto(String[] activePhoto) {
        this.activePhoto = activePhoto;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<ActiveDealer> getActiveDealers() {
        return activeDealers;
    }

    public void setActiveDealers(List<ActiveDealer> activeDealers) {
        this.activeDealers = activeDealers;
    }

    public String getJoinStartAt() {
        return joinStartAt;
    }

    public void setJoinStartAt(String joinStartAt) {
        this.joinStartAt = joinStartAt;
    }

    public String getJoinEndAt() {
        return joinEndAt;
    }

    public void setJoinEndAt(String joinEndAt) {
        this.joinEndAt = joinEndAt;
    }

    public String getServiceStartAt() {
        return serviceStartAt;
    }

    public void setServiceStartAt(String serviceStartAt) {
        this.serviceStartAt = serviceStartAt;
    }

    public String getServiceExpireAt() {
        return serviceExpireAt;
    }

    public void setServiceExpireAt(String serviceExpireAt) {
        this.serviceExpireAt = serviceExpireAt;
    }

    public String getRegistrable() {
        return registrable;
    }

    public void setRegistrable(String registrable) {
        this.registrable = registrable;
    }

    public Boolean getIsAcceptOrder() {
        return isAcceptOrder;
    }

    public void setIsAcceptOrder(Boolean isAcceptOrder) {
        this.isAcceptOrder = isAcceptOrder;
    }

    public float getMinPayAmount() {
        return minPayAmount;
    }

    public void setMinPayAmount(float minPayAmount) {
        this.minPayAmount = minPayAmount;
    }

    public float getMinPayAmountForChild() {
        return minPayAmountForChild;
    }

    public void setMinPayAmountForChild(float minPayAmountForChild) {
        this.minPayAmountForChild = minPayAmountForChild;
    }

    public String[] getAssistField() {
        return assistField;
    }

    public void setAssistField(String[] assistField) {
        this.assistField = assistField;
    }

    public float getChildPrice() {
        return childPrice;
    }

    public void setChildPrice(float childPrice) {
        this.childPrice = childPrice;
    }

    /**
     * Uses the is- prefix for the primitive boolean paymentforce, which defaults to false.
     */
    public boolean isPaymentforce() {
        return paymentforce;
    }

    public void setPaymentforce(boolean paymentforce) {
        this.paymentforce = paymentforce;
    }

    public ArrayList<GoodsInfo> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<GoodsInfo> goods) {
        this.goods = goods;
    }
}

/*
 * Describes one dealer: its names and code, contact details, jing and wei coordinates as strings,
 * a distance string, a recommend value, service prices, a map of coupons, and fields such as
 * addDate, busyStatus, cycle and level. Every accessor passes values through without copying or
 * checking them, so arrays, maps and dates handed in stay shared with the caller.
 */
package com.nordalix.client.model;

import java.util.Date;
import java.util.HashMap;

/**
 * 商家
 */
public class DealerInfo {

    private String did;
    private String dealerName;
    private String dealerShortName;
    private String dealerCode;
    private String contact;
    private String address;
    private String phone;
    private String jing; // 经度
    private String wei; // 纬度
    /**
     * distance is stored as given text, and nothing here computes it from jing and wei.
     */
    private String distance;
    /**
     * This is an int field, so it reads 0 until setRecommend is called.
     */
    private int recommend;
    /**
     * [0] the member price, a discount rate when below 1; [1] the original price.
     */
    private double[] servicePrice;
    /**
     * Keyed by String, this map is returned as the same instance by the getter, so callers that
     * put or remove coupons change this dealer's entries. It is null until set.
     */
    private HashMap<String, GoodsCoupons> ableCouponsMap;
    /**
     * java.util.Date is mutable and stored by reference, so changing the passed Date afterwards
     * also changes this field.
     */
    private Date addDate;
    private int busyStatus;
    private String city;
    private String cid;
    private int cycle;
    private String desc;
    private int level;
    private String sign;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDealerShortName() {
        return dealerShortName;
    }

    public void setDealerShortName(String dealerShortName) {
        this.dealerShortName = dealerShortName;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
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

    public String getJing() {
        return jing;
    }

    public void setJing(String jing) {
        this.jing = jing;
    }

    public String getWei() {
        return wei;
    }

    public void setWei(String wei) {
        this.wei = wei;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public double[] getServicePrice() {
        return servicePrice;
    }

    /**
     * For example, {0.8, 200} holds a rate of 0.8, which applied to 200 gives 160, while {150,
     * 200} holds a member price of 150 against an original 200. The array is stored by reference,
     * so later writes by the caller show through.
     */
    public void setServicePrice(double[] servicePrice) {
        this.servicePrice = servicePrice;
    }

    public HashMap<String, GoodsCoupons> getAbleCouponsMap() {
        return ableCouponsMap;
    }

    public void setAbleCouponsMap(HashMap<String, GoodsCoupons> ableCouponsMap) {
        this.ableCouponsMap = ableCouponsMap;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public void setBusyStatus(int busyStatus) {
        this.busyStatus = busyStatus;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

/*
 * Data holder for one of the user's activity sign-ups: its IDs and name, expiry, coupon, use
 * counts, order number, fee and payment fields, and the shop records tied to it. Every field is
 * set through a setter; id and totalTimes have no getter, so of the two counts only the remaining
 * one in times can be read.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 用户报名的活动
 */
public class ActiveJoinInfo {

    private String id;
    private String activeID;
    private String activeName;
    private String expire;
    private String coupon;
    private int times; // 剩余次数
    private String joinDate;
    private int totalTimes;
    private boolean used;
    private String orderNO;
    /**
     * fee and balance are plain ints with no unit or range check; any value passed in is stored as
     * is.
     */
    private int fee;
    private int balance;
    /**
     * payment and forcePayment are independent flags; nothing here ties one to the other.
     */
    private boolean payment;
    private boolean forcePayment;
    /**
     * Null until set; the loader sets it only when the record array is not empty.
     */
    private ArrayList<ShopRecord> shopRecords;

    public void setId(String id) {
        this.id = id;
    }

    public String getActiveID() {
        return activeID;
    }

    public void setActiveID(String activeID) {
        this.activeID = activeID;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public boolean isPayment() {
        return payment;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public boolean isForcePayment() {
        return forcePayment;
    }

    public void setForcePayment(boolean forcePayment) {
        this.forcePayment = forcePayment;
    }

    public ArrayList<ShopRecord> getShopRecords() {
        // Returns the stored list itself, not a copy, so a caller that adds or removes records
        // changes this object.
        return shopRecords;
    }

    public void setShopRecords(ArrayList<ShopRecord> shopRecords) {
        // Keeps the passed reference, so later changes to that list show up here.
        this.shopRecords = shopRecords;
    }
}

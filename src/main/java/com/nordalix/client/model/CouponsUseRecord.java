/*
 * Mutable holder for one usage entry: a date string, a description, an order number and three
 * double amounts, each with a plain getter and setter. Nothing here checks that useMoney equals
 * onlineMoney plus offlineMoney, because the three are set independently and each starts at 0.0.
 */
package com.nordalix.client.model;

public class CouponsUseRecord {
    /**
     * Stored as an unparsed string.
     */
    private String useDate;
    private String desc;
    private String orderNo;
    private double useMoney;
    private double onlineMoney;
    private double offlineMoney;

    public String getUseDate() {
        return useDate;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getUseMoney() {
        return useMoney;
    }

    public void setUseMoney(double useMoney) {
        this.useMoney = useMoney;
    }

    public double getOnlineMoney() {
        return onlineMoney;
    }

    public void setOnlineMoney(double onlineMoney) {
        this.onlineMoney = onlineMoney;
    }

    public double getOfflineMoney() {
        return offlineMoney;
    }

    public void setOfflineMoney(double offlineMoney) {
        this.offlineMoney = offlineMoney;
    }
}

/*
 * Mutable holder for a coupon applied to goods: id, name, an int amount, usability and split
 * flags, a text reason, a key, two double money values and a linked send-info object. Each field
 * has a plain getter and setter with no validation, so nothing here keeps splitMoney and
 * splitedBalanceMoney consistent with amount or with each other.
 */
package com.nordalix.client.model;

/**
 * 商品优惠券
 */
public class GoodsCoupons {

    private String id;
    private String name;
    /**
     * amount is an int while the split values are doubles, so mixing them in arithmetic promotes
     * amount to double; for example, 50 minus 12.5 gives 37.5.
     */
    private int amount;
    /**
     * Explicitly initialized to false; isUseAble has no initializer and also starts false.
     */
    private boolean isSplit = false;
    private boolean isUseAble;
    private String dotUseDesc;
    // 是否拆分与店铺及订单商品有关，是一个key
    private String orderGoodsKey;
    private double splitMoney;
    private double splitedBalanceMoney;
    /**
     * Held by reference, so edits made to the same object through any other reference show here
     * too.
     */
    private GoodsSendDealerInfo sendDealerInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isSplit() {
        return isSplit;
    }

    public void setSplit(boolean isSplit) {
        this.isSplit = isSplit;
    }

    public boolean isUseAble() {
        return isUseAble;
    }

    public void setUseAble(boolean isUseAble) {
        this.isUseAble = isUseAble;
    }

    public String getDotUseDesc() {
        return dotUseDesc;
    }

    public void setDotUseDesc(String dotUseDesc) {
        this.dotUseDesc = dotUseDesc;
    }

    public String getOrderGoodsKey() {
        return orderGoodsKey;
    }

    public void setOrderGoodsKey(String orderGoodsKey) {
        this.orderGoodsKey = orderGoodsKey;
    }

    public double getSplitMoney() {
        return splitMoney;
    }

    public void setSplitMoney(double splitMoney) {
        this.splitMoney = splitMoney;
    }

    public double getSplitedBalanceMoney() {
        return splitedBalanceMoney;
    }

    public void setSplitedBalanceMoney(double splitedBalanceMoney) {
        this.splitedBalanceMoney = splitedBalanceMoney;
    }

    public GoodsSendDealerInfo getSendDealerInfo() {
        return sendDealerInfo;
    }

    public void setSendDealerInfo(GoodsSendDealerInfo sendDealerInfo) {
        this.sendDealerInfo = sendDealerInfo;
    }
}

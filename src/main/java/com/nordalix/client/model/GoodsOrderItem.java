/*
 * Mutable holder for one order line: it links a ShopCart, a send-info object, a GoodsCoupons and
 * an Android View with six double money fields. The fields are independent, and no method here
 * recomputes onLinePayMoney, offLinePayMoney or the deducted amounts, so setting coupons or
 * exMoney leaves every other money field unchanged. Every double starts at 0.0 and every reference
 * starts null.
 */
package com.nordalix.client.model;

import android.view.View;

/**
 * Goods Order Item
 */
public class GoodsOrderItem {

    /**
     * Referenced, not copied, so changes made to the ShopCart after setShopCart show through
     * getShopCart.
     */
    private ShopCart shopCart;
    // 配送信息
    private GoodsSendDealerInfo sendDealerInfo;
    // 优惠券
    private GoodsCoupons coupons;
    // 重新计算优惠券后线上付款金额
    private double onLinePayMoney;
    // 重新计算优惠券后线下付款金额
    private double offLinePayMoney;
    // 额外支付金额
    private double exMoney;
    // 抵扣额外支付金额 + 订单配送
    private double deductionedOnlinPayMoney;
    /**
     * Offline counterpart of the field above, kept separate so the online and offline results for
     * the same line can differ.
     */
    private double deductionedOfflinePayMoney;

    //抵扣值
    private double deductionOnlinePayMoney;
    /**
     * The deduction values and the deducted results are separate fields that are never reconciled.
     * For example, setting onLinePayMoney to 100 and deductionOnlinePayMoney to 20 leaves
     * deductionedOnlinPayMoney at whatever value was last set, rather than 80.
     */
    private double deductionOfflinePayMoney;

    /**
     * Holds a strong reference to an Android View, which keeps that view reachable for as long as
     * this item is.
     */
    private View goodsOrderItemView;


    public double getOnLinePayMoney() {
        return onLinePayMoney;
    }

    public void setOnLinePayMoney(double onLinePayMoney) {
        this.onLinePayMoney = onLinePayMoney;
    }

    public double getOffLinePayMoney() {
        return offLinePayMoney;
    }

    public void setOffLinePayMoney(double offLinePayMoney) {
        this.offLinePayMoney = offLinePayMoney;
    }

    public double getExMoney() {
        return exMoney;
    }

    public void setExMoney(double exMoney) {
        this.exMoney = exMoney;
    }

    public ShopCart getShopCart() {
        return shopCart;
    }

    public void setShopCart(ShopCart shopCart) {
        this.shopCart = shopCart;
    }

    public GoodsSendDealerInfo getSendDealerInfo() {
        return sendDealerInfo;
    }

    public void setSendDealerInfo(GoodsSendDealerInfo sendDealerInfo) {
        this.sendDealerInfo = sendDealerInfo;
    }

    public GoodsCoupons getCoupons() {
        return coupons;
    }

    public void setCoupons(GoodsCoupons coupons) {
        this.coupons = coupons;
    }

    public double getDeductionedOnlinPayMoney() {
        return deductionedOnlinPayMoney;
    }

    public void setDeductionedOnlinPayMoney(double deductionedOnlinPayMoney) {
        this.deductionedOnlinPayMoney = deductionedOnlinPayMoney;
    }

    public double getDeductionedOfflinePayMoney() {
        return deductionedOfflinePayMoney;
    }

    public void setDeductionedOfflinePayMoney(double deductionedOfflinePayMoney) {
        this.deductionedOfflinePayMoney = deductionedOfflinePayMoney;
    }

    public View getGoodsOrderItemView() {
        return goodsOrderItemView;
    }

    public void setGoodsOrderItemView(View goodsOrderItemView) {
        this.goodsOrderItemView = goodsOrderItemView;
    }

    public double getDeductionOnlinePayMoney() {
        return deductionOnlinePayMoney;
    }

    public void setDeductionOnlinePayMoney(double deductionOnlinePayMoney) {
        this.deductionOnlinePayMoney = deductionOnlinePayMoney;
    }

    public double getDeductionOfflinePayMoney() {
        return deductionOfflinePayMoney;
    }

    public void setDeductionOfflinePayMoney(double deductionOfflinePayMoney) {
        this.deductionOfflinePayMoney = deductionOfflinePayMoney;
    }
}

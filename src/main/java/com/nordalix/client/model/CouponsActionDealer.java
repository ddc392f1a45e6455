/*
 * Pairs a dealer's id and name for a coupon. The id can be set, but only the name can be read
 * back.
 */
package com.nordalix.client.model;

/**
 * 优惠券适用商家
 */
public class CouponsActionDealer {

    private String dealerId;
    private String dealerName;

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }
}

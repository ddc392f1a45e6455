/*
 * One company's quote in an insurance result, made of dealerID and dealerName plus a quote array
 * of strings. The array is stored and returned by reference, so the caller and this object share
 * it.
 */
package com.nordalix.client.model;

/**
 * 保险公司报价
 */
public class InsuranceResultComQuote {

    private String dealerID;
    private String dealerName;
    private String[] quote;

    public String getDealerID() {
        return dealerID;
    }

    public void setDealerID(String dealerID) {
        this.dealerID = dealerID;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String[] getQuote() {
        return quote;
    }

    public void setQuote(String[] quote) {
        this.quote = quote;
    }
}

/*
 * Describes one member card: its category, name and number, sell channel, an int cardType, expiry,
 * add and activation dates, an oilCardNo, payment state with orderNo and payDesc, a double
 * balance, discount and level as text, and a price string. Every accessor stores or returns values
 * unchanged, so any parsing, such as of the dates or the price, happens in callers.
 */
package com.nordalix.client.model;

/**
 * 会员卡
 */
public class MemberCardInfo {

    private String cardCategory;
    private String cardName;
    /**
     * Kept as the server sends it; callers treat "" and "null" as no card number.
     */
    private String cardNo;
    private String cardSellChannel;
    private int cardType;
    private String expireDate;
    private String addDate;
    private String activeDate;
    private String oilCardNo;
    private boolean pay;
    private String orderNo;
    /**
     * balance is a double, so adding 0.1 and 0.2 gives 0.30000000000000004 rather than 0.3, and
     * rounding is left to the code that shows or sums it.
     */
    private double balance;
    private String discount;
    private String level;
    /**
     * Callers parse it with Float.parseFloat.
     */
    private String price;
    private String payDesc;

    public String getCardCategory() {
        return cardCategory;
    }

    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardSellChannel(String cardSellChannel) {
        this.cardSellChannel = cardSellChannel;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public void setOilCardNo(String oilCardNo) {
        this.oilCardNo = oilCardNo;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Text such as "99.5" parses to 99.5f, but null makes Float.parseFloat throw
     * NullPointerException and text like "abc" makes it throw NumberFormatException, so only
     * numeric text should be stored here.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }
}

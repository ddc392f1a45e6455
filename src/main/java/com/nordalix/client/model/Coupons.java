/*
 * Mutable data holder for one coupon record, made of private fields that each have a plain getter
 * and setter with no validation, conversion or defaulting. Every list field is stored and returned
 * by reference, so a caller that edits the list from getUseRecords or another list getter changes
 * this object directly. Each list stays null until its setter is called. Nothing in the class ties
 * amount, ruleMoney and the rule lists together.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

public class Coupons {
    private String id;
    private String name;
    private ArrayList<CouponsActionDealer> actionDealerList;
    /**
     * amount is a double but ruleMoney is an int, so moving a value from one to the other needs an
     * explicit cast, and narrowing truncates: 12.9 becomes 12.
     */
    private double amount;
    /**
     * Kept as a raw string; no parsing or format check happens here.
     */
    private String expireDate;
    private int ruleMoney;
    private ArrayList<RuleGoodsCategory> ruleGoodsCategory;
    private ArrayList<RuleGoods> ruleGoods;
    /**
     * Both rule flags default to false until their setters are called.
     */
    private boolean ruleSplit;
    private boolean ruleGift;
    private ArrayList<CouponsUseRecord> useRecords;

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

    public ArrayList<CouponsActionDealer> getActionDealerList() {
        return actionDealerList;
    }

    public void setActionDealerList(ArrayList<CouponsActionDealer> actionDealerList) {
        this.actionDealerList = actionDealerList;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public int getRuleMoney() {
        return ruleMoney;
    }

    public void setRuleMoney(int ruleMoney) {
        this.ruleMoney = ruleMoney;
    }

    public ArrayList<RuleGoodsCategory> getRuleGoodsCategory() {
        return ruleGoodsCategory;
    }

    public void setRuleGoodsCategory(ArrayList<RuleGoodsCategory> ruleGoodsCategory) {
        this.ruleGoodsCategory = ruleGoodsCategory;
    }

    public ArrayList<RuleGoods> getRuleGoods() {
        return ruleGoods;
    }

    public void setRuleGoods(ArrayList<RuleGoods> ruleGoods) {
        this.ruleGoods = ruleGoods;
    }

    public boolean isRuleSplit() {
        return ruleSplit;
    }

    public void setRuleSplit(boolean ruleSplit) {
        this.ruleSplit = ruleSplit;
    }

    public boolean isRuleGift() {
        return ruleGift;
    }

    public void setRuleGift(boolean ruleGift) {
        this.ruleGift = ruleGift;
    }

    public ArrayList<CouponsUseRecord> getUseRecords() {
        return useRecords;
    }

    public void setUseRecords(ArrayList<CouponsUseRecord> useRecords) {
        this.useRecords = useRecords;
    }
}

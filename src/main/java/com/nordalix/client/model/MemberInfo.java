/*
 * Holds a member's profile: id, name, nickName, sex, birghtday, three phone fields, qq, address,
 * area, cid, city, a driverYearCheckDate, and the member's cards in a map. Of the three phones,
 * only phoneOne can be read back, and area, cid and city likewise have only setters.
 */
package com.nordalix.client.model;

import java.util.HashMap;

/**
 * 会员信息
 */
public class MemberInfo {

    private String id;
    private String name;
    private String nickName;
    private String sex; // "1" 男
    private String birghtday;
    private String phoneOne;
    private String phoneTwo;
    private String phoneThree;
    private String qq;
    private String address;
    private String area;
    private String cid;
    private String city;
    /**
     * Kept as text, and no date parsing or validation happens in this class.
     */
    private String driverYearCheckDate;
    /**
     * Keyed by card category.
     */
    private HashMap<String, MemberCardInfo> cards;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirghtday() {
        return birghtday;
    }

    public void setBirghtday(String birghtday) {
        this.birghtday = birghtday;
    }

    public String getPhoneOne() {
        return phoneOne;
    }

    public void setPhoneOne(String phoneOne) {
        this.phoneOne = phoneOne;
    }

    public void setPhoneTwo(String phoneTwo) {
        this.phoneTwo = phoneTwo;
    }

    public void setPhoneThree(String phoneThree) {
        this.phoneThree = phoneThree;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDriverYearCheckDate() {
        return driverYearCheckDate;
    }

    public void setDriverYearCheckDate(String driverYearCheckDate) {
        this.driverYearCheckDate = driverYearCheckDate;
    }

    public HashMap<String, MemberCardInfo> getCards() {
        return cards;
    }

    /**
     * Replaces the whole map. A lookup such as cards.get(card.getCardCategory()) returns that card
     * when the map was filled with that key, and a second card with the same category replaces the
     * first, because a HashMap keeps one value per key.
     */
    public void setCards(HashMap<String, MemberCardInfo> cards) {
        this.cards = cards;
    }
}

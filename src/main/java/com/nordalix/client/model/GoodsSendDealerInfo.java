/*
 * Describes a dealer that sends or serves goods, with a string id, dealerName, address, contact
 * and phone. The contact can only be set, while the other four fields have both a getter and a
 * setter, and every value is stored unchanged.
 */
package com.nordalix.client.model;

/**
 * 商品配送/服务商家
 */
public class GoodsSendDealerInfo {

    private String id;
    private String dealerName;
    private String address;
    private String contact;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

/*
 * Holds one shop address with its shopID, address, phone and the jin and wei coordinates. The
 * coordinates stay strings, so any map or distance step must parse them to numbers first, and null
 * or non-numeric text fails at that step, not here.
 */
package com.nordalix.client.model;

/**
 * 商家门店地址
 */
public class DealerAddressInfo {

    private String shopID;
    private String address;
    private String phone;
    private String jin; // 经度
    private String wei; // 纬度

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJin() {
        return jin;
    }

    public void setJin(String jin) {
        this.jin = jin;
    }

    public String getWei() {
        return wei;
    }

    public void setWei(String wei) {
        this.wei = wei;
    }
}

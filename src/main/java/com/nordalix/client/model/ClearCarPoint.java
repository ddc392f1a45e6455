/*
 * Holds one car wash point's name, address, phone and price, all as strings with no checks.
 * Because the price is text, any sum or comparison needs the caller to parse it first.
 */
package com.nordalix.client.model;

/**
 * 洗车点
 */
public class ClearCarPoint {

    private String name;
    private String address;
    private String phone;
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

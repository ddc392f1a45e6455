/*
 * Mutable holder for one item: a name, an id, four double prices and a nested list of the same
 * type, which lets items form a tree. The subItems list is stored and returned by reference and is
 * null until set. Nothing here computes totals, so srcPrice is not derived from manPrice plus
 * stuffPrice and must be set on its own.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * Service Item
 */
public class DealerServicePackageItem {
    private String itemName;
    private String itemId;
    private double manPrice;
    private double stuffPrice;
    private double discountPrice;
    /**
     * Elements have the same type as this class, so recursive code must handle a null list at
     * every level and stops only where a node's list is null or empty.
     */
    private ArrayList<DealerServicePackageItem> subItems;
    private double srcPrice;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public double getManPrice() {
        return manPrice;
    }

    public void setManPrice(double manPrice) {
        this.manPrice = manPrice;
    }

    public double getStuffPrice() {
        return stuffPrice;
    }

    public void setStuffPrice(double stuffPrice) {
        this.stuffPrice = stuffPrice;
    }

    public ArrayList<DealerServicePackageItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<DealerServicePackageItem> subItems) {
        this.subItems = subItems;
    }

    public double getSrcPrice() {
        return srcPrice;
    }

    public void setSrcPrice(double srcPrice) {
        this.srcPrice = srcPrice;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }
}

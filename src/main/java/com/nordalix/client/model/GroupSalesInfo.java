/*
 * Groups SalesInfo promotions under one brand, identified by the string brandID together with
 * brandName and brandLogo. Code that loops over getSalesInfos must first check for null, because a
 * brand without records leaves the list unset.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 按品牌分组的购车促销
 */
public class GroupSalesInfo {

    private String brandID;
    private String brandName;
    private String brandLogo;
    /**
     * Null until set; the loader sets it only when the brand has records.
     */
    private ArrayList<SalesInfo> salesInfos;

    public String getBrandID() {
        return brandID;
    }

    public void setBrandID(String brandID) {
        this.brandID = brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public ArrayList<SalesInfo> getSalesInfos() {
        return salesInfos;
    }

    public void setSalesInfos(ArrayList<SalesInfo> salesInfos) {
        this.salesInfos = salesInfos;
    }
}

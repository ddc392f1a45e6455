/*
 * Mutable brand node with an id, an aleph string, a name and a list of child nodes of the same
 * type, so brands can nest to any depth. The subBrands list is stored and returned by reference
 * and is null until set, so recursive readers must check for null at each level.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * Goods Brand
 */
public class GoodsBrand {

    private String id;
    private String aleph;
    private String brandName;
    private ArrayList<GoodsBrand> subBrands;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAleph() {
        return aleph;
    }

    public void setAleph(String aleph) {
        this.aleph = aleph;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public ArrayList<GoodsBrand> getSubBrands() {
        return subBrands;
    }

    public void setSubBrands(ArrayList<GoodsBrand> subBrands) {
        this.subBrands = subBrands;
    }
}

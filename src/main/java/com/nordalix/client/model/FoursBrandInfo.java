/*
 * Holds two brand lists with different element types: AutoBrand for recommended entries and
 * AutoBrandIndex for the rest. Both lists are kept and returned by reference and are null until
 * set.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 4s brand
 */
public class FoursBrandInfo {

    private ArrayList<AutoBrand> recommendBrands;
    private ArrayList<AutoBrandIndex> otherBrands;

    public ArrayList<AutoBrand> getRecommendBrands() {
        return recommendBrands;
    }

    public void setRecommendBrands(ArrayList<AutoBrand> recommendBrands) {
        this.recommendBrands = recommendBrands;
    }

    public ArrayList<AutoBrandIndex> getOtherBrands() {
        return otherBrands;
    }

    public void setOtherBrands(ArrayList<AutoBrandIndex> otherBrands) {
        this.otherBrands = otherBrands;
    }
}

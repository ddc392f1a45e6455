/*
 * Names one series in a 4S dealer quote together with its brand and sub-brand, each as an int id
 * plus a name. The three ids are primitives, so they read 0 until their setters run, while the
 * names read null.
 */
package com.nordalix.client.model;

/**
 * 4S店报价车系
 */
public class FourSModelQuote {

    private int brandID;
    private String brandName;
    private int subBrandID;
    private String subBrandName;
    private int seriesID;
    private String seriesName;

    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setSubBrandID(int subBrandID) {
        this.subBrandID = subBrandID;
    }

    public void setSubBrandName(String subBrandName) {
        this.subBrandName = subBrandName;
    }

    public int getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(int seriesID) {
        this.seriesID = seriesID;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }
}

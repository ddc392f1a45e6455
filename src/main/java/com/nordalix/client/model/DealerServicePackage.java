/*
 * Mutable holder for a package: identifiers and text, two double prices, an expiry string, a
 * series name and a list of item objects. The item list is kept and returned by reference, so
 * edits made through getServicePackageItems change this package, and the list is null until set.
 * No relation between discountedPrice and srcPrice is enforced, and neither price is derived from
 * the item prices.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * Dealer Service Package
 */
public class DealerServicePackage {
    private String pkgId;
    private String pkgName;
    private String pkgNote;
    /**
     * Defaults to 0.0 when unset, which cannot be told apart from an explicit zero price.
     */
    private double discountedPrice;
    private double srcPrice;
    /**
     * Raw string; no date parsing happens here.
     */
    private String expireDate;
    private String autoSeriesName;
    private ArrayList<DealerServicePackageItem> servicePackageItems;

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgNote() {
        return pkgNote;
    }

    public void setPkgNote(String pkgNote) {
        this.pkgNote = pkgNote;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public double getSrcPrice() {
        return srcPrice;
    }

    public void setSrcPrice(double srcPrice) {
        this.srcPrice = srcPrice;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getAutoSeriesName() {
        return autoSeriesName;
    }

    public void setAutoSeriesName(String autoSeriesName) {
        this.autoSeriesName = autoSeriesName;
    }

    public ArrayList<DealerServicePackageItem> getServicePackageItems() {
        return servicePackageItems;
    }

    public void setServicePackageItems(ArrayList<DealerServicePackageItem> servicePackageItems) {
        this.servicePackageItems = servicePackageItems;
    }
}

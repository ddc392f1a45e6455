/*
 * Holds one car model as plain strings, including its name, price bounds, outYear, pll and a
 * picture, with no parsing or checks. Numeric values stay text, so any arithmetic or range test on
 * them is left to callers.
 */
package com.nordalix.client.model;

/**
 * 车型
 */
public class AutoModel {

    private String id;
    private String name;
    /**
     * Both price bounds are strings, so String comparison orders them as text, not as numbers:
     * "9.8" sorts after "12.5".
     */
    private String maxPrice;
    private String minPrice;
    private String outYear;
    private String pll; // 排量
    private String price;
    private String pic;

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

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getOutYear() {
        return outYear;
    }

    public void setOutYear(String outYear) {
        this.outYear = outYear;
    }

    public String getPll() {
        return pll;
    }

    public void setPll(String pll) {
        this.pll = pll;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

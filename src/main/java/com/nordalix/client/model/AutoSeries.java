/*
 * Describes one car series with an int id, name and ename, two picture strings, price text and a
 * className, all held unchanged by plain accessors. Because id is a primitive it reads 0 before
 * setId is called, while every String field reads null.
 */
package com.nordalix.client.model;

/**
 * 车系
 */
public class AutoSeries {

    private int id;
    private String name;
    /**
     * smallPic and bigpic are set separately, and nothing here derives one from the other.
     */
    private String smallPic;
    private String bigpic;
    /**
     * Kept as the server sends it; callers compare it with the text "null".
     */
    private String price;
    private String className;
    private String ename;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getBigpic() {
        return bigpic;
    }

    public void setBigpic(String bigpic) {
        this.bigpic = bigpic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }
}

/*
 * Groups the FourSNews items that share one pubDate. The date is kept as text, so ordering groups
 * by it compares strings, not calendar dates.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 按发布日期分组的4S店资讯
 */
public class FourSNewsDate {

    private String pubDate;
    private ArrayList<FourSNews> fourSNews;

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public ArrayList<FourSNews> getFourSNews() {
        return fourSNews;
    }

    public void setFourSNews(ArrayList<FourSNews> fourSNews) {
        this.fourSNews = fourSNews;
    }
}

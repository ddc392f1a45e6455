/*
 * A 4S dealer news item with a string id, a title and a summary, and FourSNewsDate groups these
 * items under one pubDate.
 */
package com.nordalix.client.model;

/**
 * 4S店资讯
 */
public class FourSNews {

    private String id;
    private String title;
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

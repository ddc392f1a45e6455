/*
 * Wraps one articleID string, which callers read through its getter.
 */
package com.nordalix.client.model;

/**
 * 促销文章
 */
public class BundleArticle {

    private String articleID;

    public String getArticleID() {
        return articleID;
    }
}

/*
 * Holds one advertisement: its image, its type, whether it is a startup-screen ad, a link URL, and
 * identifiers for news, activity or goods targets. The four string constants are the type values.
 * Nothing in the class ties adType to one of them or checks which target fields are set.
 */
package com.nordalix.client.model;

/**
 * 广告Model
 */
public class Advertis {
    /**
     * 跳转到Url
     */
    public static final String AD_TYPE_LINK = "link";
    /**
     * 跳转到报名界面
     */
    public static final String AD_TYPE_ACTIVE = "active";
    /**
     * 跳转到购买界面
     */
    public static final String AD_TYPE_GOODS = "goods";
    /**
     * 跳转到资讯界面
     */
    public static final String AD_TYPE_NEWS = "news";

    /**
     * 广告图片Url
     */
    private String adImageUrl;
    /**
     * 广告类型
     */
    private String adType;
    /**
     * 是否为启动屏
     */
    private boolean isStartupScreen;
    /**
     * 广告链接地址
     */
    private String linkUrl;

    /**
     * Three separate strings describe a news target; each stays null unless set.
     */
    private String newsId;
    private String newsSite;
    private String newsType;

    /**
     * Identifier for an activity target, null unless set.
     */
    private String activeId;

    /**
     * Identifier for a goods target, null unless set.
     */
    private String goodsId;

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public boolean isStartupScreen() {
        return isStartupScreen;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this prefix.
     */
    public void setStartupScreen(boolean startupScreen) {
        isStartupScreen = startupScreen;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsSite() {
        return newsSite;
    }

    public void setNewsSite(String newsSite) {
        this.newsSite = newsSite;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}

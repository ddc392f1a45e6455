/*
 * Defines the string codes that name the screen a push message opens when tapped, from no action
 * to various member, shop and query pages.
 */
package com.nordalix.client.service;

/**
 * PUSH推送消息的点击事件
 * 
 * 
 */
public class PushMessageAction {

    /**
     * The codes are strings, so "01" and "1" are different codes and leading zeros matter.
     */
    public static final String NO_ACTION = "00"; // 无动作

    public static final String JUMP_ACTIVITIES_DETAIL = "01";  // 跳转到活动详细

    public static final String JUMP_SALE = "02";  // 跳转至优惠商家

    public static final String JUMP_NEWS_DETAIL = "03";  // 跳转至资讯详细

    public static final String JUMP_TRAFFIC_BREAK = "04"; // 跳转至违章

    public static final String JUMP_SERVICE_CENTER = "05"; // 跳转至产品与服务首页

    public static final String JUMP_TRAFFIC = "06"; // 跳转至违章查询首页

    public static final String JUMP_MEMBER_CENTER = "07"; // 跳转至会员中心首页

    public static final String JUMP_MEMBER_CARD = "08"; // 跳转至我的会员卡

    public static final String JUMP_MEMBER_SERVICE_ORDER = "09"; // 跳转至我的服务预约

    public static final String JUMP_MEMBER_ACTIVITIES_ORDER = "10"; // 跳转至我的活动

    public static final String JUMP_COMMUNITY = "11"; // 跳转至会员圈

    public static final String JUMP_MEMBER_COUPONS = "12"; // 跳转至我的优惠券

    public static final String JUMP_MEMBER_SHOP_ORDER = "13"; // 跳转至我的商城订单

    /**
     * JUMP_4S is "16" and JUMP_MEMBER_CAR is "15"; each target is identified by its value, not by
     * the order of declaration.
     */
    public static final String JUMP_4S = "16"; // 跳转至4S

    public static final String JUMP_MEMBER_CAR = "15"; // 跳转至我的车辆

    /**
     * As whole strings, three-digit codes such as "110" and "150" are values separate from "11"
     * and "15".
     */
    public static final String JUMP_INSURANCE_QUERY = "110";  // 跳转至保险查询

    public static final String JUMP_INSURANCE_QUERY_RESULT_DETAIL = "111";  // 跳转至查询结果详细

    public static final String JUMP_SHOP_INDEX = "150";  // 跳转至商城首页

    public static final String JUMP_SHOP_GOODS_DETAIL = "151";  // 跳转至商品详细
}

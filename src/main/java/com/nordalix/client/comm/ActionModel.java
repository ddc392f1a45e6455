/*
 * Holds shared string constants that name action modules, such as user, shop, query, 4S, community
 * and goods. These values pair with the action names defined next to them. The class is only a set
 * of constants.
 */
package com.nordalix.client.comm;

/**
 * Action模块名称,各模块请在此类统一定义
 */
public class ActionModel {

	//公用:
	public static final String _USER = "user"; //我的资料
	public static final String _APP = "app"; //启动
	
	public static final String _USER_CENTER = "user_center"; //用户中心
	public static final String _SHOP = "shop";	
	public static final String _QUERY = "query"; //违章查询模块
	public static final String _INSURANCE_QUERY = "insurance_query"; //保险查询
	public static final String _NEWS = "news";
	public static final String _ACTIVE = "active";
	public static final String _GUIDE = "guide";
	/**
	 * The value "4S" starts with a digit, and the three 4S_all_ values below use it as their
	 * prefix.
	 */
	public static final String _FOURS = "4S";
	public static final String _CARD = "card";
	public static final String _AUTODB = "autodb";
	public static final String _SERVICE = "service";
	public static final String _SALE = "sale";
	public static final String _COMMUNITY = "community";
	public static final String _FOURS_ALL_NEWS = "4S_all_news";
	public static final String _FOURS_ALL_SALE = "4S_all_sale";
	public static final String _FOURS_ALL_QUOTE = "4S_all_quote";	
	public static final String _COMMUNITY_TRAFFIC = "community_traffic"; //社区发现-道路详情	
	public static final String _COMMUNITY_TRAVEL = "community_travel"; //社区发现-自驾详情	
	
	//其他
	public static final String _TRAFFIC_STATE = "traffic_state";
	/**
	 * "traffic_state" and "traffic_status" are separate values, so the two constants cannot stand
	 * in for each other.
	 */
	public static final String _TRAFFIC_STATUS = "traffic_status";
	
	//商城
	public static final String _GOODS = "goods"; //商品列表
	public static final String _GOODS_DETAIL= "goods_detail"; //商品详情
	public static final String _GOODS_CATEGORY = "goods_category"; //商品分类
	
	//附近4S内页
	public static final String _CHANNEL_SERVICE = "channel_service"; //渠道优惠
	
}

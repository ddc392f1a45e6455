/*
 * Keeps the app's local settings in one private SharedPreferences file and defines the folders for
 * cached files. Every public setter writes one key through putString, putBoolean or an inline
 * editor and commits at once; the matching getter reads the same key with a fixed default, so
 * string settings come back as "" when never saved. Member, device, city, vehicle, shop, message
 * and ad data are stored as raw strings, mostly JSON, that callers build and parse.
 * saveActionFollow is the one method that also updates in-memory state,
 * BusinessInfo.userActionFollowCache.
 */
package com.nordalix.client.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.nordalix.client.model.UserActionFollow;
import com.nordalix.client.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统配置：应用的本地设置(SharedPreferences)与文件存储路径。
 * <p>
 * 所有设置都保存在同一个 SharedPreferences 文件 {@link #SHARED_PREFERENCES_NAME} 中，每一对
 * set/get 方法读写同一个键。会员认证信息的键 "member_json" 也被
 * GlobalHelper.isLogined 直接读取。
 * </p>
 */
public class SystemConfig {

	/** 调试模式：打开时输出日志(GlobalHelper.outLog、NetUtils) */
	public static final boolean IS_DEBUG_MODE = true;

	/** 设置文件名 */
	public static final String SHARED_PREFERENCES_NAME = "GC_SHARED_PREFERENCES";

	/** 没有定位到城市时默认选择的城市(重庆) */
	public static final String DEFAULT_CITY_NAME = "重庆";
	/**
	 * Paired with DEFAULT_CITY_NAME; getCityID returns it when no city ID has been saved, so the
	 * two defaults must stay in step.
	 */
	public static final String DEFAULT_CITY_ID = "4eb2cf1d03640bdb0916751b";

	/**
	 * 文件存储根目录(外部存储下的应用目录)。每个路径都以分隔符结尾，调用处直接在后面拼接文件名。
	 */
	public static final String FILE_STORE_BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/nordalix/";
	/** 活动标题图片 */
	public static final String ACTIVE_TITLE_IMG_STORE_PATH = FILE_STORE_BASE_PATH + "active/";
	/** 广告图片 */
	public static final String ADS_PIC_STORE_PATH = FILE_STORE_BASE_PATH + "ads/";
	/** 资讯文章图片 */
	public static final String ARTICLE_PIC_STORE_PATH = FILE_STORE_BASE_PATH + "article/";
	/** 汽车品牌LOGO */
	public static final String BRAND_LOGO_STORE_PATH = FILE_STORE_BASE_PATH + "auto/brand/";
	/** 车系图片(按品牌或车系分子目录) */
	public static final String SERIES_LOGO_STORE_PATH = FILE_STORE_BASE_PATH + "auto/series/";
	/** 车型图片(按车型分子目录) */
	public static final String MODEL_LOGO_STORE_PATH = FILE_STORE_BASE_PATH + "auto/model/";
	/** 商城商品图片 */
	public static final String GOODS_PIC_STORE_PATH = FILE_STORE_BASE_PATH + "goods/";
	/** 社区帖子图片 */
	public static final String POST_TITLE_IMG_STORE_PATH = FILE_STORE_BASE_PATH + "post/";
	/** 待上传照片池 */
	public static final String POST_UPLOAD_POOL_PATH = FILE_STORE_BASE_PATH + "upload_pool/";
	/** 用户头像 */
	public static final String USER_HEAD_PIC_STORE_PATH = FILE_STORE_BASE_PATH + "head/";

	// 设置项的键
	static final String KEY_MEMBER_JSON = "member_json";
	/**
	 * Each key is the name a value is stored under; renaming one leaves values saved under the old
	 * name unread, so existing installs lose that setting.
	 */
	static final String KEY_MEMBER_CARD_INFO_JSON = "member_card_info_json";
	static final String KEY_AUTH_PHONE = "auth_phone";
	static final String KEY_PHONE_IMEI = "phone_imei";
	static final String KEY_SUB_DEVICE_STATE = "sub_device_state";
	static final String KEY_CITY_NAME = "city_name";
	static final String KEY_CITY_ID = "city_id";
	static final String KEY_POSITION_JIN = "position_jin";
	static final String KEY_POSITION_WEI = "position_wei";
	static final String KEY_CAR_PLATE_NO = "car_plate_no";
	static final String KEY_CAR_FRAME_NO = "car_frame_no";
	static final String KEY_TRAFFIC_QUERY_HISTORY = "traffic_query_history";
	static final String KEY_AUTO_BRAND_INDEX = "auto_brand_index";
	static final String KEY_FAV_AUTO_BRAND = "fav_auto_brand";
	static final String KEY_GOODS_TOP_CATEGORY_JSON = "goods_top_category_json";
	static final String KEY_SHOP_CART = "shop_cart";
	static final String KEY_MESSAGE_BOX = "message_box";
	static final String KEY_LAST_POST_ID = "last_post_id";
	static final String KEY_LAST_TRAVEL = "last_travel";
	static final String KEY_PHOTO_PATH = "photo_path";
	static final String KEY_USER_FONT_SET = "user_font_set";
	static final String KEY_SHOW_NEWS_IMG = "show_news_img";
	static final String KEY_ADS_JSON_DATA = "ads_json_data";
	static final String KEY_START_SCREEN_ADS_JSON_DATA = "start_screen_ads_json_data";
	static final String KEY_ACTION_FOLLOW = "action_follow";
	static final String KEY_APP_RUN_STATE = "app_run_state";
	static final String KEY_ACTIVE_ORDER_FLAG = "active_order_flag";
	static final String KEY_SERVICE_ORDER_FLAG = "service_order_flag";
	static final String KEY_SHOP_ORDER_FLAG = "shop_order_flag";
	/** 加上服务的完整类名 */
	static final String KEY_PUSH_SERVICE_STATE_PREFIX = "push_service_state_";

	/** 新闻正文默认字号(中) */
	public static final int DEFAULT_USER_FONT_SET = 18;

	/**
	 * Looks the file up by name on every call instead of holding a reference, so any Context can
	 * be passed; MODE_PRIVATE keeps the file to this app.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// The default "" means a missing key and a saved empty string look the same to callers,
		// which test with TextUtils.isEmpty.
		return getPreferences(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		// commit() writes synchronously, so the value is persisted by the time the public setter
		// returns.
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static boolean getBoolean(Context context, String key, boolean defValue) {
		// Unlike strings, each boolean caller picks its own default: false for device submission,
		// true for push services and news images.
		return getPreferences(context).getBoolean(key, defValue);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	// ---------------------------------------------------------------- 会员

	/** 保存登录(注册)后服务器返回的会员认证信息JSON */
	public static void setMemberAuthInfoJson(Context context, String json) {
		putString(context, KEY_MEMBER_JSON, json);
	}

	/** 已保存的会员认证信息JSON，未登录时为"" */
	public static String getMemberAuthInfoJson(Context context) {
		return getString(context, KEY_MEMBER_JSON);
	}

	public static void setMemberCardInfoJson(Context context, String json) {
		putString(context, KEY_MEMBER_CARD_INFO_JSON, json);
	}

	/** 本地缓存的会员卡列表JSON，没有时为"" */
	public static String getMemberCardInfoJson(Context context) {
		return getString(context, KEY_MEMBER_CARD_INFO_JSON);
	}

	/**
	 * 会员头像的本地文件路径：USER_HEAD_PIC_STORE_PATH + 会员ID + ".jpg"，会员ID取自保存的会员
	 * 认证信息("_id")。没有会员信息时文件名只有".jpg"，该文件不存在。
	 */
	public static String getMemberHeaderPath(Context context) {
		// Starts as "" so a missing or unparsable JSON still yields a path.
		String memberID = "";
		String json = getMemberAuthInfoJson(context);
		if (!TextUtils.isEmpty(json)) {
			try {
				// optString returns "" when "_id" is absent; for example {"_id":"42"} gives
				// USER_HEAD_PIC_STORE_PATH + "42.jpg".
				memberID = new JSONObject(json).optString("_id", "");
			} catch (JSONException e) {
				// A malformed saved JSON only logs the stack trace; memberID stays "" and the path
				// falls back to the bare ".jpg" name.
				e.printStackTrace();
			}
		}
		return USER_HEAD_PIC_STORE_PATH + memberID + ".jpg";
	}

	/** 保存认证用的手机号 */
	public static void setAuthPhone(Context context, String phone) {
		putString(context, KEY_AUTH_PHONE, phone);
	}

	public static String getAuthPhoneForSharePref(Context context) {
		return getString(context, KEY_AUTH_PHONE);
	}

	// ---------------------------------------------------------------- 设备

	public static void setPhoneIMEI(Context context, String imei) {
		putString(context, KEY_PHONE_IMEI, imei);
	}

	public static String getPhoneIMEIForSharePref(Context context) {
		return getString(context, KEY_PHONE_IMEI);
	}

	/** 设备信息是否已成功提交到服务器 */
	public static void setSubDeviceState(Context context, boolean state) {
		// Read back with a default of false, so a fresh install reports the device info as not yet
		// submitted.
		putBoolean(context, KEY_SUB_DEVICE_STATE, state);
	}

	public static boolean getSubDeviceStateForSharePref(Context context) {
		return getBoolean(context, KEY_SUB_DEVICE_STATE, false);
	}

	/**
	 * 保存用户对消息服务的开关选择
	 * 
	 * @param serviceClassName 服务的完整类名
	 * @param isOn 是否开启
	 */
	public static void setPushServiceState(Context context, String serviceClassName, boolean isOn) {
		// One key per service: for a class named com.example.PushService the key is
		// "push_service_state_com.example.PushService", so each service is switched on or off
		// independently.
		putBoolean(context, KEY_PUSH_SERVICE_STATE_PREFIX + serviceClassName, isOn);
	}

	/** 用户对消息服务的开关选择，未设置过时为开启 */
	public static boolean getPushServiceState(Context context, String serviceClassName) {
		return getBoolean(context, KEY_PUSH_SERVICE_STATE_PREFIX + serviceClassName, true);
	}

	/** 应用是否在前台运行 */
	public static void setAppRunState(Context context, boolean isRunning) {
		putBoolean(context, KEY_APP_RUN_STATE, isRunning);
	}

	// ---------------------------------------------------------------- 城市与位置

	/** 保存当前所选城市的名称与ID */
	public static void setCityNameAndId(Context context, String cityName, String cityID) {
		// Both keys go into one editor and one commit, so this method saves name and ID together
		// and never leaves them describing different cities.
		getPreferences(context).edit().putString(KEY_CITY_NAME, cityName)
				.putString(KEY_CITY_ID, cityID).commit();
	}

	/** 当前城市名称，未设置时为默认城市(重庆) */
	public static String getCityName(Context context) {
		return getPreferences(context).getString(KEY_CITY_NAME, DEFAULT_CITY_NAME);
	}

	/** 当前城市ID，未设置时为默认城市(重庆)的ID */
	public static String getCityID(Context context) {
		return getPreferences(context).getString(KEY_CITY_ID, DEFAULT_CITY_ID);
	}

	/**
	 * 保存定位到的位置
	 * 
	 * @param jin 经度
	 * @param wei 纬度
	 */
	public static void setPosition(Context context, String jin, String wei) {
		// Longitude and latitude are committed together, like the city pair, and kept as the
		// strings passed in.
		getPreferences(context).edit().putString(KEY_POSITION_JIN, jin)
				.putString(KEY_POSITION_WEI, wei).commit();
	}

	/**
	 * 上次保存的位置：[0]经度，[1]纬度；尚未定位过时返回null。
	 */
	public static String[] getPosition(Context context) {
		SharedPreferences sp = getPreferences(context);
		String jin = sp.getString(KEY_POSITION_JIN, "");
		String wei = sp.getString(KEY_POSITION_WEI, "");
		// Either half missing counts as no position, so callers get both values or null and must
		// check for null.
		if (TextUtils.isEmpty(jin) || TextUtils.isEmpty(wei)) {
			return null;
		}
		return new String[] { jin, wei };
	}

	// ---------------------------------------------------------------- 车辆与违章查询

	public static void setCarPlateNo(Context context, String plateNo) {
		putString(context, KEY_CAR_PLATE_NO, plateNo);
	}

	public static String getCarPlateNoForSharePref(Context context) {
		return getString(context, KEY_CAR_PLATE_NO);
	}

	public static void setCarFrameNo(Context context, String frameNo) {
		putString(context, KEY_CAR_FRAME_NO, frameNo);
	}

	public static String getCarFrameNoForSharePref(Context context) {
		return getString(context, KEY_CAR_FRAME_NO);
	}

	/** 违章查询历史("车牌,车架|车牌,车架...")，由调用处拼接 */
	public static void setTrafficQueryHistory(Context context, String history) {
		putString(context, KEY_TRAFFIC_QUERY_HISTORY, history);
	}

	public static String getTrafficQueryHistoryForSharePref(Context context) {
		return getString(context, KEY_TRAFFIC_QUERY_HISTORY);
	}

	/** 车型库品牌索引JSON */
	public static void setAutoBrandIndex(Context context, String json) {
		putString(context, KEY_AUTO_BRAND_INDEX, json);
	}

	public static String getAutoBrandIndexJSONForSharePref(Context context) {
		return getString(context, KEY_AUTO_BRAND_INDEX);
	}

	/** 用户关注的汽车品牌(JSON数组) */
	public static void setFavAutoBrand(Context context, String json) {
		putString(context, KEY_FAV_AUTO_BRAND, json);
	}

	public static String getFavAutoBrand(Context context) {
		return getString(context, KEY_FAV_AUTO_BRAND);
	}

	// ---------------------------------------------------------------- 商城

	/** 商城顶层分类JSON */
	public static void setGoodsTopCategoryJson(Context context, String json) {
		putString(context, KEY_GOODS_TOP_CATEGORY_JSON, json);
	}

	public static String getGoodsTopCategoryJson(Context context) {
		return getString(context, KEY_GOODS_TOP_CATEGORY_JSON);
	}

	/** 本地购物车JSON */
	public static void setShopCart(Context context, String json) {
		putString(context, KEY_SHOP_CART, json);
	}

	public static String getShopCart(Context context) {
		return getString(context, KEY_SHOP_CART);
	}

	/** 有新的活动报名(订单)，会员中心据此提示 */
	public static void setActiveOrderFlag(Context context, boolean flag) {
		putBoolean(context, KEY_ACTIVE_ORDER_FLAG, flag);
	}

	/** 有新的服务预约订单 */
	public static void setServiceOrderFlag(Context context, boolean flag) {
		putBoolean(context, KEY_SERVICE_ORDER_FLAG, flag);
	}

	/** 有新的商城订单 */
	public static void setShopOrderFlag(Context context, boolean flag) {
		putBoolean(context, KEY_SHOP_ORDER_FLAG, flag);
	}

	// ---------------------------------------------------------------- 消息、社区、资讯

	/** 推送消息盒子(JSON数组) */
	public static void setMessageBox(Context context, String json) {
		putString(context, KEY_MESSAGE_BOX, json);
	}

	public static String getMessageBox(Context context) {
		return getString(context, KEY_MESSAGE_BOX);
	}

	/** 社区最新帖子ID */
	public static void setLastPostID(Context context, String postID) {
		putString(context, KEY_LAST_POST_ID, postID);
	}

	public static String getLastPostID(Context context) {
		return getString(context, KEY_LAST_POST_ID);
	}

	/** 上次使用的游记("游记ID|游记标题") */
	public static void setLastTravel(Context context, String travel) {
		putString(context, KEY_LAST_TRAVEL, travel);
	}

	public static String getLastTravel(Context context) {
		return getString(context, KEY_LAST_TRAVEL);
	}

	/** 拍照时照片的保存路径 */
	public static void setPhotoPath(Context context, String path) {
		putString(context, KEY_PHOTO_PATH, path);
	}

	public static String getPhotoPath(Context context) {
		return getString(context, KEY_PHOTO_PATH);
	}

	/** 新闻正文字号(16小、18中、20大) */
	public static void setUserFontSet(Context context, int fontSize) {
		// Stored as an int rather than through putString; any int is accepted, with no check
		// against 16, 18 or 20.
		getPreferences(context).edit().putInt(KEY_USER_FONT_SET, fontSize).commit();
	}

	public static int getUserFontSet(Context context) {
		// A value never set reads as DEFAULT_USER_FONT_SET, which is 18.
		return getPreferences(context).getInt(KEY_USER_FONT_SET, DEFAULT_USER_FONT_SET);
	}

	/** 新闻正文是否显示图片 */
	public static void setisShowNewsImg(Context context, boolean isShow) {
		putBoolean(context, KEY_SHOW_NEWS_IMG, isShow);
	}

	public static boolean getisShowNewsImg(Context context) {
		// Images are shown by default until the user turns them off.
		return getBoolean(context, KEY_SHOW_NEWS_IMG, true);
	}

	// ---------------------------------------------------------------- 广告

	/** 主屏广告列表JSON缓存 */
	public static void setAdsJsonData(Context context, String json) {
		putString(context, KEY_ADS_JSON_DATA, json);
	}

	public static String getAdsJsonData(Context context) {
		return getString(context, KEY_ADS_JSON_DATA);
	}

	/** 启动屏广告JSON */
	public static void setStartScreenAdsJsonData(Context context, String json) {
		putString(context, KEY_START_SCREEN_ADS_JSON_DATA, json);
	}

	public static String getStartScreenAdsJsonData(Context context) {
		return getString(context, KEY_START_SCREEN_ADS_JSON_DATA);
	}

	// ---------------------------------------------------------------- 用户足迹

	/**
	 * 把一条用户行为追加到足迹缓存(JSON数组)中，新缓存同时存入 BusinessInfo.userActionFollowCache
	 * 与本地设置。
	 * 
	 * @param actionFollow 用户行为
	 * @param cache 现有缓存，为空或无法解析时从新数组开始
	 */
	public static void saveActionFollow(Context context, UserActionFollow actionFollow,
			String cache) {
		// Starts empty so a missing cache still produces a one-element array.
		JSONArray follows = new JSONArray();
		if (!TextUtils.isEmpty(cache)) {
			try {
				// Replaces the empty array only when the cache parses; on JSONException the old
				// entries are dropped and the new action starts a fresh array.
				follows = new JSONArray(cache);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// The action is serialized by JsonUtil.toJson and reparsed so it nests as an object,
			// not a quoted string; a cache holding 2 entries becomes 3.
			follows.put(new JSONObject(JsonUtil.toJson(actionFollow)));
		} catch (JSONException e) {
			e.printStackTrace();
			// If the action cannot be converted, nothing is saved, and neither the in-memory cache
			// nor the preference changes.
			return;
		}
		String newCache = follows.toString();
		// Memory is set before the preference write, so both hold the same string once the method
		// returns.
		BusinessInfo.userActionFollowCache = newCache;
		putString(context, KEY_ACTION_FOLLOW, newCache);
	}
}

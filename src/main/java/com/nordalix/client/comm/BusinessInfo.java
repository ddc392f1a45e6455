/*
 * Keeps process-wide static caches, with maps keyed by string for activities, cities, dealers,
 * posts, cars and images, plus the current member and pushed messages. Any code can read or
 * replace these fields directly. The city map is the only one with loading logic: getCityMap fills
 * it lazily from two built-in entries whenever it is found empty.
 */
package com.nordalix.client.comm;

import android.graphics.drawable.Drawable;

import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.AutoBrandIndex;
import com.nordalix.client.model.City;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.FunctionButton;
import com.nordalix.client.model.MemberCarInfo;
import com.nordalix.client.model.MemberInfo;
import com.nordalix.client.model.MessageBox;
import com.nordalix.client.model.PostInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessInfo {
	
	public static HashMap<String,ActiveInfo> activeMap = new HashMap<String,ActiveInfo>();
	
	/**
	 * Keys are the city pinyin, which loadCity also stores in each City, so the key and the object
	 * stay in agreement.
	 */
	public static HashMap<String,City> cityMap = new HashMap<String,City>();  //key: 城市拼音
				
	public static HashMap<String,DealerInfo> dealerMap = new HashMap<String,DealerInfo>();
		
	public static MemberInfo memberInfo = null;
	
	public static ArrayList<MessageBox> pushMessageList = new ArrayList<MessageBox>();
	
	public static HashMap<String,FunctionButton> funHashMap = new HashMap<String,FunctionButton>();
	
	public static HashMap<String,PostInfo> postMap = new HashMap<String,PostInfo>();
	
	public static ArrayList<AutoBrandIndex> brandIndexList;
	
	public static MemberCarInfo editUserCar = new MemberCarInfo();
	
	public static HashMap<String,MemberCarInfo>  carMap = new HashMap<String,MemberCarInfo>();
	
	public static HashMap<String,Drawable> userHeadImageMap = new HashMap<String,Drawable>();
	
	public static HashMap<String,Drawable> imageMap = new HashMap<String,Drawable>();	
	
	/**
	 * Starts as an empty string rather than null, so readers can append to it or compare it
	 * without a null check.
	 */
	public static String userActionFollowCache = "";
	
	
	
	/**
	 * Clears first so that repeated calls replace the contents instead of adding to them, leaving
	 * exactly the two cities added below.
	 */
	public static void loadCity() {
		cityMap.clear();

		City city = new City();
		city.setProvince("湖北");
		city.setCityPinyin("wuhan");
		city.setId("4eb2cf1d03640bdb09167520");
		city.setCtiyName("武汉");// 新建-个城市地区
		city.setCallPhone("02700000000");
		cityMap.put("wuhan", city);
		
		city = new City();
		city.setProvince("重庆");
		city.setCityPinyin("chongqing");
		city.setCtiyName("重庆");// 新建-个城市地区
		city.setId("4eb2cf1d03640bdb0916751b");
		city.setCallPhone("4000000000");
		cityMap.put("chongqing", city);
		
	}
	
	/**
	 * Lazy access: an empty map is refilled through loadCity, so a caller that cleared cityMap
	 * gets the two built-in cities back on its next call. A non-empty map is returned as it
	 * stands, even if it holds other cities.
	 */
	public static HashMap<String, City> getCityMap() {
		if (BusinessInfo.cityMap != null && BusinessInfo.cityMap.size() > 0) {
			return BusinessInfo.cityMap;			
		} else {
			BusinessInfo.loadCity();
			return BusinessInfo.cityMap;
		}
		
	}
  
	

}

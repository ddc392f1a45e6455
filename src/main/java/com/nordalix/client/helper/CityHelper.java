/*
 * Loads the districts of one city from a remote HTTP service and records them on that city's entry
 * in the shared BusinessInfo city map. getCityForAreaList logs the request and the reply through
 * GlobalHelper, fetches with NetUtils.doGET, and parses the reply only when its boolean "result"
 * is true.
 */
package com.nordalix.client.helper;

import android.text.TextUtils;

import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.City;
import com.nordalix.client.model.CityAreaInfo;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityHelper {
	

	/**
	 * Log tag passed to every GlobalHelper.outLog call in this class.
	 */
	public static String TAG = "CityHelper";


	/**
	 * 根据CityID 查找 该城市下的地区信息
	 */
	public static ArrayList<CityAreaInfo> getCityForAreaList(String cityID ,String  cityPY) {
		// Returns null when the request fails, the reply is empty or JSON parsing fails; returns
		// an empty list when "result" is false or "areas" is empty.
		ArrayList<CityAreaInfo> cityAreaInfos = new ArrayList<CityAreaInfo>();
		String areaListJSonStr = "";
		JSONObject jsonObject;
		try {
			// For example, cityID "101" gives "?id=101".
			StringBuffer parStr = new StringBuffer("?id="+cityID);
			GlobalHelper.outLog("http://api.carapp.example/v2/" + "city/areas"
					+ parStr.toString(), 0, TAG);
			areaListJSonStr = NetUtils.doGET("http://api.carapp.example/v2/" + "city/areas"
					+ parStr.toString(),SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return null;
		}
		GlobalHelper.outLog("地区列表JSON数据:" + areaListJSonStr, 0, TAG);
		// There is no minimum length or parenthesis unwrapping here, so any non-empty reply is
		// parsed.
		if (areaListJSonStr == null || TextUtils.isEmpty(areaListJSonStr)) {
			cityAreaInfos = null;
		} else {
			try {
				jsonObject = new JSONObject(areaListJSonStr);
				Boolean result = jsonObject.getBoolean("result");
				if (result) {
					JSONArray areaInfoArray = jsonObject.getJSONArray("areas");
					JSONObject tempJSONObject = new JSONObject();
					// Only a non-empty list is recorded: the City stored under key cityPY in
					// BusinessInfo.getCityMap() receives it before it is returned. A false
					// "result" or an empty "areas" array leaves the map unchanged.
					if (areaInfoArray.length() > 0) {
						for (int i = 0; i < areaInfoArray.length(); i++) {
							tempJSONObject = (JSONObject) areaInfoArray
									.getJSONObject(i);
							CityAreaInfo cityAreaInfo = new CityAreaInfo();
							cityAreaInfo.setId(tempJSONObject
									.getString("id"));
							cityAreaInfo.setAreaName(tempJSONObject
									.getString("name"));
							cityAreaInfos
									.add(cityAreaInfo);
						}
						//将地区列表存入对应城市信息中
						((City) BusinessInfo.getCityMap().get(cityPY)).setAreaInfos(cityAreaInfos);
						return cityAreaInfos;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				cityAreaInfos = null;
			}
		}
		return cityAreaInfos;
	}

}

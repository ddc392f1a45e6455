/*
 * Fetches car-club activity listings from a remote HTTP endpoint and turns the JSON reply into an
 * ActiveList of ActiveInfo entries. Both static methods follow the same path. They build a query
 * string from optional filters, send a GET through NetUtils, log the URL and the raw reply, then
 * parse it. Each parsed activity is also put into the shared BusinessInfo.activeMap, keyed by its
 * ID. A failure while building or sending the request returns null, and so does a null or very
 * short reply or any JSON error during parsing. The V2 method adds paging and reads a smaller set
 * of fields with abbreviated keys.
 */
package com.nordalix.client.helper;

import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.ActiveDealer;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.ActiveList;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车友活动
 */
public class ActivityHelper {

	/**
	 * 车友活动列表
	 * 
	 * @param keyword
	 * @param cityPinyin
	 * @return 车友活动列表，请求或解析失败时返回null
	 */
	public static ActiveList getActiveList(String keyword, String cityPinyin,
			String categoryID, int pageMaxItemNum) {
		String actInfoJson = null;
		ArrayList<ActiveInfo> activeInfos = new ArrayList<ActiveInfo>();
		ActiveList activeList = new ActiveList();
		try {
			String url = "http://api.autoclub.example/partner/activities";
			StringBuffer params = new StringBuffer();
			// The keyword is URL-encoded, while city and category are appended as given; the value
			// "all" for either means no filter, so that parameter is left out.
			if (keyword != null && keyword.length() > 0) {
				params.append("&key=").append(URLEncoder.encode(keyword));
			}
			if (cityPinyin != null && !cityPinyin.equals("all")) {
				params.append("&cen=").append(cityPinyin);
			}
			if (categoryID != null && !categoryID.equals("all")) {
				params.append("&tid=").append(categoryID);
			}
			// Each parameter is appended with a leading '&', and replacing the first character
			// turns it into the query's '?'. For example, only cityPinyin "beijing" gives
			// "&cen=beijing", which is sent as "?cen=beijing"; with no filters the bare URL is
			// requested.
			if (params.length() > 0) {
				params.setCharAt(0, '?');
			}

			GlobalHelper.outLog(url + params.toString(), 0,
					GlobalHelper.class.getSimpleName());
			actInfoJson = NetUtils.doGET(url + params.toString(),
					SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			// Any exception while encoding or fetching ends the call here with null, before
			// parsing, which is the same result a parse failure gives.
			return null;
		}
		GlobalHelper.outLog("车友活动列表JSON数据:" + actInfoJson, 0,
				GlobalHelper.class.getSimpleName());
		try {
			if (actInfoJson != null) {
				// A reply of two characters or fewer, such as "{}", counts as no data and yields
				// null rather than an empty list.
				if (actInfoJson.length() > 2) {
					JSONObject jsonObject = new JSONObject(actInfoJson);
					JSONArray jsonArray = jsonObject.getJSONArray("aty");
					// 总数据量
					int totalItems = 0;
					// The total is stored as the server sends it, whatever the number of entries
					// in "aty".
					totalItems = jsonObject.getInt("total");
					activeList.setTotal(totalItems);
					// When "aty" is empty, the list keeps its total but setActiveInfos is never
					// called.
					if (jsonArray.length() > 0) {
						JSONObject jsonObj = null;

						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);
							ActiveInfo activeInfo = new ActiveInfo();
							// The getters here are strict, so one missing key throws JSONException
							// and discards the whole list; only src_price and accept_reserve have
							// fallbacks.
							activeInfo.setActiveID(jsonObj.getString("_id"));// 活动ID
							activeInfo.setCategoryName(jsonObj
									.getString("category_name"));// 类别Name（活动）
							activeInfo.setCataId(jsonObj.getString("category"));// 类别ID（活动）
							activeInfo.setComment(jsonObj.getInt("comments"));// 评论数量(活动）
							activeInfo.setPhone(jsonObj.getString("phone"));
							activeInfo.setAddress(jsonObj.getString("address"));
							try {
								
								// A missing or non-numeric src_price falls back to 0 instead of
								// failing the activity.
								activeInfo.setSrcPrice(jsonObj.getDouble("src_price"));// 原始价格
							} catch (JSONException e) {
								System.out.println("Active src price convert exception:"+e.getMessage());
								activeInfo.setSrcPrice(0);// 原始价格
							}
							activeInfo.setMin(jsonObj.getInt("min"));
							activeInfo.setMax(jsonObj.getInt("max"));
							activeInfo.setBuyPerMember(jsonObj
									.getInt("buy_per_member"));
							activeInfo.setCid(jsonObj.getString("cid"));
							activeInfo.setCity(jsonObj.getString("city"));
							activeInfo.setServiceExpireAt(jsonObj
									.getString("expire_at"));
							activeInfo.setServiceStartAt(jsonObj
									.getString("start_at"));
							activeInfo.setJoinStartAt(jsonObj
									.getString("join_start_at"));
							activeInfo.setJoinEndAt(jsonObj
									.getString("join_end_at"));
							activeInfo.setRegistrable(jsonObj
									.getString("registrable"));
							// An accept_reserve that is absent or JSON null counts as false.
							activeInfo.setIsAcceptOrder(jsonObj
									.isNull("accept_reserve") ? false : jsonObj
									.getBoolean("accept_reserve"));// 是否支持预约
							activeInfo.setIsmember(jsonObj.getInt("ismember"));
							activeInfo.setMember(jsonObj.getInt("members"));
							activeInfo.setName(jsonObj.getString("name"));
							activeInfo.setPrice(jsonObj.getDouble("price"));

							// 参与活动的商户列表反序列化
							JSONArray activeDealerArray = jsonObj
									.getJSONArray("partners");
							List<ActiveDealer> activeDealers = new ArrayList<ActiveDealer>();
							for (int j = 0; j < activeDealerArray.length(); j++) {
								JSONObject object = activeDealerArray
										.getJSONObject(j);
								ActiveDealer dealer = new ActiveDealer();
								// Each dealer carries its activity's ID so it can be linked back
								// to that activity on its own.
								dealer.setAid(activeInfo.getActiveID());
								dealer.setDid(object.getString("id"));
								dealer.setDname(object.getString("name"));
								activeDealers.add(dealer);
							}
							activeInfo.setActiveDealers(activeDealers);
							// 活动预览图片
							JSONArray activeTitleImages = jsonObj
									.getJSONArray("small_images");
							// Image IDs become full image URLs, and slot j matches position j in
							// small_images.
							String[] activeImageArray = new String[activeTitleImages
									.length()];
							for (int j = 0; j < activeTitleImages.length(); j++) {
								if (activeTitleImages.getString(j) != null) {
									activeImageArray[j] = "http://api.autoclub.example/image/show?id="
											+ activeTitleImages.getString(j);
								}
							}
							// The first image also serves as the preview; with no images, neither
							// field is set.
							if(activeTitleImages.length()>0){
								activeInfo.setActiveImage(activeImageArray[0]);
								activeInfo.setActiveImages(activeImageArray);
							}
							activeInfos.add(activeInfo);
							// The map is filled as each activity is parsed, so if a later entry
							// throws, earlier ones stay in the map even though the method returns
							// null.
							BusinessInfo.activeMap.put(activeInfo.getActiveID(), activeInfo);
						}
						activeList.setActiveInfos(activeInfos);
					}
				} else {
					activeList = null;
				}
			} else {
				activeList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activeList = null;
		}
		return activeList;
	}

	/*
	 * 车友活动列表(V2接口,支持分页)
	 */
	public static ActiveList getActiveListV2(String keyword,
			String cityPinyin, String categoryID, int pageMaxItemNum, int page) {
		String actInfoJson = null;
		ArrayList<ActiveInfo> activeInfos = new ArrayList<ActiveInfo>();
		ActiveList activeList = new ActiveList();
		try {
			String url = "http://api.autoclub.example/v2/partner/activities";
			// V2 always starts the query with per=, so filters are appended with '&' and no '?'
			// replacement is needed; page is sent only when it is positive.
			StringBuffer params = new StringBuffer("?per=" + pageMaxItemNum);
			if (keyword != null && keyword.length() > 0) {
				params.append("&key=").append(URLEncoder.encode(keyword));
			}
			if (cityPinyin != null && !cityPinyin.equals("all")) {
				params.append("&cen=").append(cityPinyin);
			}
			if (categoryID != null && !categoryID.equals("all")) {
				params.append("&tid=").append(categoryID);
			}
			if (page > 0) {
				params.append("&page=").append(page);
			}

			GlobalHelper.outLog(url + params.toString(), 0,
					GlobalHelper.class.getSimpleName());
			actInfoJson = NetUtils.doGET(url + params.toString(),
					SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return null;
		}
		GlobalHelper.outLog("车友活动列表JSON数据V2:" + actInfoJson, 0,
				GlobalHelper.class.getSimpleName());
		try {
			if (actInfoJson != null) {
				if (actInfoJson.length() > 2) {
					JSONObject jsonObject = new JSONObject(actInfoJson);
					JSONArray jsonArray = jsonObject.getJSONArray("aty");
					activeList.setTotal(jsonObject.getInt("total"));
					if (jsonArray.length() > 0) {
						JSONObject jsonObj = null;

						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);
							ActiveInfo activeInfo = new ActiveInfo();
							// V2 entries carry only ID, prices, limits, registration flag,
							// membership, title and a ready image URL; other ActiveInfo fields
							// keep their defaults.
							activeInfo.setActiveID(jsonObj.getString("id"));// 活动ID
							activeInfo.setPrice(jsonObj.getDouble("p"));
							try {
								
								// As in the first method, a missing or non-numeric sp gives a
								// source price of 0.
								activeInfo.setSrcPrice(jsonObj.getDouble("sp"));
							} catch (JSONException e) {
								activeInfo.setSrcPrice(0);// 原始价格
							}
							activeInfo.setMax(jsonObj.getInt("m"));
							activeInfo.setRegistrable(jsonObj.getString("rg"));
							activeInfo.setIsmember(jsonObj.getInt("ism"));
							activeInfo.setMember(jsonObj.getInt("m"));
							activeInfo.setName(jsonObj.getString("t"));
							activeInfo.setActiveImage(jsonObj.getString("i"));
							activeInfos.add(activeInfo);
							// An entry with a repeated ID replaces the earlier object stored under
							// that ID in the shared map.
							BusinessInfo.activeMap.put(activeInfo.getActiveID(), activeInfo);
						}
						activeList.setActiveInfos(activeInfos);
					}
				} else {
					activeList = null;
				}
			} else {
				activeList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activeList = null;
		}
		return activeList;
	}
}

/*
 * Fetches a user's coupon list from the HTTP API and maps the JSON reply to Coupons objects, each
 * carrying its dealers, goods categories, goods and usage records. getUserCouponsList sends the
 * user id as the u parameter, logs the raw reply, and parses the "tks" array element by element.
 * It returns null on a request failure, a reply of two characters or fewer, or any JSONException,
 * and an empty list when result is false or tks is empty.
 */
package com.nordalix.client.helper;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.Coupons;
import com.nordalix.client.model.CouponsActionDealer;
import com.nordalix.client.model.CouponsUseRecord;
import com.nordalix.client.model.RuleGoods;
import com.nordalix.client.model.RuleGoodsCategory;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsHelper {
	
	/*
	 * 获取用户代金券列表
	 */
	public static ArrayList<Coupons> getUserCouponsList(String userId) {
		// Each tks element must carry the partners, rule_category, rule_goods and records arrays,
		// which may be empty, plus the scalar keys read below. A single missing key makes the
		// whole call return null rather than skipping that coupon.
		String result = null;
		ArrayList<Coupons> coupList = new ArrayList<Coupons>();
		try {
			// userId is appended to the query as given.
			StringBuffer sb = new StringBuffer("?u=" + userId);
			GlobalHelper.outLog(getUserCounponsListUrl + sb.toString(), 0, ShopHelper.class.getSimpleName());
			result = NetUtils.doGET(getUserCounponsListUrl + sb.toString(),SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return null;
		}
		GlobalHelper.outLog("用户代金券列表JSON数据:" + result, 0, ShopHelper.class.getSimpleName());
		
		// A length above two rules out a null body and trivial replies such as "{}" before any
		// parsing.
		if (result != null && result.length() > 2) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				boolean statu = jsonObject.getBoolean("result");
				if (statu) {
					JSONArray jsonArr = jsonObject.getJSONArray("tks");
					if (jsonArr.length() > 0) {
						JSONObject jsonObj = new JSONObject(); // 由json解析的对象
						JSONArray actionDealerjsonArr = new JSONArray();
						JSONArray ruleCategoryjsonArr = new JSONArray();
						JSONArray ruleGoodsjsonArr = new JSONArray();
						JSONArray userCouponsRecordjsonArr = new JSONArray();

						for (int i = 0; i < jsonArr.length(); i++) {
							jsonObj = jsonArr.getJSONObject(i);

							// 新建要用到的实体
							Coupons coupons = new Coupons();
							
							coupons.setId(jsonObj.getString("id"));
							coupons.setName(jsonObj.getString("name"));
							
							// Each non-empty nested array becomes a list on the coupon; for an
							// empty array the matching setter is not called.
							actionDealerjsonArr = jsonObj.getJSONArray("partners");
							if (actionDealerjsonArr.length() > 0) {
								ArrayList<CouponsActionDealer> actionDealers = new ArrayList<CouponsActionDealer>();
								
								for (int j = 0; j < actionDealerjsonArr.length(); j++) {
									JSONObject actionDealerJsonObj = actionDealerjsonArr.getJSONObject(j);
									
									CouponsActionDealer actionDealer = new CouponsActionDealer();
									actionDealer.setDealerId(actionDealerJsonObj.getString("id"));
									actionDealer.setDealerName(actionDealerJsonObj.getString("name"));

									actionDealers.add(actionDealer);
								}
								
								coupons.setActionDealerList(actionDealers);
							}
							
							coupons.setAmount(jsonObj.getDouble("amount"));
							coupons.setExpireDate(jsonObj.getString("expire_date"));
							coupons.setRuleMoney(jsonObj.getInt("rule_money"));
							
							ruleCategoryjsonArr = jsonObj.getJSONArray("rule_category");
							if (ruleCategoryjsonArr.length() > 0) {
								ArrayList<RuleGoodsCategory> ruleGoodsCategories = new ArrayList<RuleGoodsCategory>();
								
								for (int k = 0; k < ruleCategoryjsonArr.length(); k++) {
									JSONObject ruleCategoryJsonObj = ruleCategoryjsonArr.getJSONObject(k);
									
									RuleGoodsCategory ruleGoodsCategory = new RuleGoodsCategory();
									ruleGoodsCategory.setGoodsCategoryId(ruleCategoryJsonObj.getString("id"));
									ruleGoodsCategory.setGoodsCategoryName(ruleCategoryJsonObj.getString("name"));

									ruleGoodsCategories.add(ruleGoodsCategory);
								}
								
								coupons.setRuleGoodsCategory(ruleGoodsCategories);
							}
							
							ruleGoodsjsonArr = jsonObj.getJSONArray("rule_goods");
							if (ruleGoodsjsonArr.length() > 0) {
								ArrayList<RuleGoods> ruleGoodsList = new ArrayList<RuleGoods>();
								
								for (int g = 0; g < ruleGoodsjsonArr.length(); g++) {
									JSONObject ruleGoodsJsonObj = ruleGoodsjsonArr.getJSONObject(g);
									
									RuleGoods ruleGoods = new RuleGoods();
									ruleGoods.setGoodsId(ruleGoodsJsonObj.getString("id"));
									ruleGoods.setGoodsName(ruleGoodsJsonObj.getString("name"));

									ruleGoodsList.add(ruleGoods);
								}
								
								coupons.setRuleGoods(ruleGoodsList);
							}
							
							// rule_split and rule_gift arrive as integers and become flags: 0
							// gives false, and any other value, such as 1 or 2, gives true.
							coupons.setRuleSplit(jsonObj.getInt("rule_split") != 0);
							coupons.setRuleGift(jsonObj.getInt("rule_gift") != 0);
							
							userCouponsRecordjsonArr = jsonObj.getJSONArray("records");
							if (userCouponsRecordjsonArr.length() > 0) {
								ArrayList<CouponsUseRecord> useRecords = new ArrayList<CouponsUseRecord>();
								
								for (int p = 0; p < userCouponsRecordjsonArr.length(); p++) {
									JSONObject useRecordsJsonObj = userCouponsRecordjsonArr.getJSONObject(p);
									
									CouponsUseRecord useRecord = new CouponsUseRecord();
									// Each usage record maps id to the order number, use to the
									// description and at to the date; the offline amount is read
									// from the "unline" key.
									useRecord.setOrderNo(useRecordsJsonObj.getString("id"));
									useRecord.setDesc(useRecordsJsonObj.getString("use"));
									useRecord.setUseDate(useRecordsJsonObj.getString("at"));
									useRecord.setUseMoney(useRecordsJsonObj.getDouble("amount"));
									useRecord.setOnlineMoney(useRecordsJsonObj.getDouble("online"));
									useRecord.setOfflineMoney(useRecordsJsonObj.getDouble("unline"));

									useRecords.add(useRecord);
								}
								
								coupons.setUseRecords(useRecords);
							}
							
							coupList.add(coupons);
						}
						
						return coupList;
					} else {
						return coupList;
					}
				} else {
					return coupList;
				}
				
			} catch (JSONException e) {
				// Parse errors return null like a short reply does. An empty list means a reply
				// with result false or no tks elements.
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}
	
	private final static String getUserCounponsListUrl = "http://api.carclient.example/v2/user/tickets";
}

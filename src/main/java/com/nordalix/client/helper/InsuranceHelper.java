/*
 * Fetches insurance data from a remote JSON API through static calls: the company and coverage
 * lists for a city, one coverage's description, a device's past requests, and one request's full
 * result. Each method appends its argument to an endpoint as a query string, calls NetUtils.doGET,
 * logs the request and raw response, and maps the JSON onto model objects. A response of two
 * characters or fewer, such as "{}", counts as no data. In that case, or when parsing throws, the
 * list and detail methods return null; a false "result" flag gives an empty list or an unfilled
 * object instead.
 */
package com.nordalix.client.helper;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.InsuranceCompanyInfo;
import com.nordalix.client.model.InsuranceHistory;
import com.nordalix.client.model.InsuranceItem;
import com.nordalix.client.model.InsuranceResultComQuote;
import com.nordalix.client.model.InsuranceResultDetail;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceHelper {
	/**
	 * 获取保险公司列表
	 */
	public static ArrayList<InsuranceCompanyInfo> getInsuranceCompanyListForCity(String cityId){
		ArrayList<InsuranceCompanyInfo> insuranceCompanys = new ArrayList<InsuranceCompanyInfo>();
		try {
			JSONObject jsonObject;
			JSONArray jsonArray;
			String result = null;
			
			StringBuffer params = new StringBuffer("?c=" + cityId);

			// The log tag is ShopHelper's simple name, so these lines are grouped under that tag
			// rather than under this class.
			GlobalHelper.outLog("http://api.autoclient.example/v2/function/fun_ins_ask_com_list" + params.toString(), 0, ShopHelper.class.getSimpleName());
			result = NetUtils.doGET("http://api.autoclient.example/v2/function/fun_ins_ask_com_list" + params.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("保险公司列表JSON数据:" + result, 0, ShopHelper.class.getSimpleName());
			
			// "{}" returns null without being parsed, while {"result":false} gets past this check
			// and returns an empty list.
			if(result != null && result.length() > 2){
				jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("result")){
					jsonArray = jsonObject.getJSONArray("data");

					if(jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							
							InsuranceCompanyInfo insuranceCompanyInfo = new InsuranceCompanyInfo();
							// id and name are required for each company. A missing one fails the
							// whole list, not just that entry.
							insuranceCompanyInfo.setId(jsonObj.getString("id"));
							insuranceCompanyInfo.setName(jsonObj.getString("name"));
							
							insuranceCompanys.add(insuranceCompanyInfo);
						}
					
					}
				}
			}else{
				insuranceCompanys = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			insuranceCompanys = null;
		}catch (Exception e) {
			insuranceCompanys = null;
		}
		return insuranceCompanys;
	}
	
	
	/**
	 * 获取险种列表
	 */
	public static ArrayList<InsuranceItem> getInsuranceItemForCity(String cityId){
		ArrayList<InsuranceItem> insuranceItems = new ArrayList<InsuranceItem>();
		try {
			JSONObject jsonObject,jsonObj;
			JSONArray jsonArray,optionJsonArr;
			String result = null;
			
			StringBuffer params = new StringBuffer("?c=" + cityId);

			GlobalHelper.outLog("http://api.autoclient.example/v2/function/fun_ins_ask_cat_list" + params.toString(), 0, ShopHelper.class.getSimpleName());
			result = NetUtils.doGET("http://api.autoclient.example/v2/function/fun_ins_ask_cat_list" + params.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("保险险种列表JSON数据:" + result, 0, ShopHelper.class.getSimpleName());
			
			if(result != null && result.length() > 2){
				jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("result")){
					jsonArray = jsonObject.getJSONArray("data");

					if(jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);
							
							InsuranceItem insuranceItem = new InsuranceItem();
							// Entries use short keys: i, n, ist and s are required. getBoolean on
							// s also accepts the strings "true" and "false".
							insuranceItem.setId(jsonObj.getString("i"));
							insuranceItem.setItemName(jsonObj.getString("n"));
							insuranceItem.setOptionSelectType(jsonObj.getInt("ist"));
							insuranceItem.setDefaultSelected(jsonObj.getBoolean("s"));
							
							// The option list "it" is optional; when it is absent or null,
							// setItemOptions is never called. Each option is stored as its
							// toString text, so the number 5000 becomes "5000" and a nested object
							// becomes its JSON text.
							if(!jsonObj.isNull("it")){
								optionJsonArr = jsonObj.getJSONArray("it");
								String[] itemOptions = new String[optionJsonArr.length()];
								
								for (int j = 0; j < optionJsonArr.length(); j++) {
									itemOptions[j] = optionJsonArr.get(j).toString();
								}
								insuranceItem.setItemOptions(itemOptions);
							}
							
							insuranceItems.add(insuranceItem);
						}
					
					}
				}
			}else{
				insuranceItems = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			insuranceItems = null;
		}catch (Exception e) {
			e.printStackTrace();
			insuranceItems = null;
		}
		return insuranceItems;
	}
	
	/**
	 * 获取险种描述
	 */
	public static String getInsuranceItemDesc(String itemID){
		// There are three outcomes. The desc text comes back when result is true and an empty
		// string when it is false. Null comes back when the response has two characters or fewer
		// or anything throws, because desc keeps this initial value and both catch blocks only
		// print.
		String desc = null;
		try {
			JSONObject jsonObject;
			String result;
			StringBuffer params = new StringBuffer("?id=" + itemID);

			GlobalHelper.outLog("http://api.autoclient.example/v2/function/fun_ins_ask_cat_desc" + params.toString(), 0, ShopHelper.class.getSimpleName());
			result = NetUtils.doGET("http://api.autoclient.example/v2/function/fun_ins_ask_cat_desc" + params.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("保险险种描述JSON数据:" + result, 0, ShopHelper.class.getSimpleName());
			
			if(result != null && result.length() > 2){
				jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("result")){
					desc = jsonObject.getString("desc");
				}else{
					desc = "";
				}	
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return desc;
	}
	
	
	/**
	 * 根据设备ID获取保险询价的历史记录
	 */
	public static ArrayList<InsuranceHistory> getInsuranceHistory(String deviceID){
		// Every history entry needs all six keys: id, n, c, at, rpt and m. rpt must be
		// boolean-like and is stored through setResult.
		ArrayList<InsuranceHistory> insuranceHistories = new ArrayList<InsuranceHistory>();
		try {
			JSONObject jsonObject,jsobObj;
			JSONArray jsonArray;
			String result = null;
			
			StringBuffer params = new StringBuffer("?dev=" + deviceID);

			GlobalHelper.outLog("http://api.autoclient.example/v2/function/fun_ins_ask" + params.toString(), 0, ShopHelper.class.getSimpleName());
			result = NetUtils.doGET("http://api.autoclient.example/v2/function/fun_ins_ask" + params.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("近期保险询价历史列表JSON数据:" + result, 0, ShopHelper.class.getSimpleName());
			
			if(result != null && result.length() > 2){
				jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("result")){
					jsonArray = jsonObject.getJSONArray("data");

					if(jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							jsobObj = jsonArray.getJSONObject(i);
							
							InsuranceHistory insuranceHistory = new InsuranceHistory();
							insuranceHistory.setQueryID(jsobObj.getString("id"));
							insuranceHistory.setUserName(jsobObj.getString("n"));
							insuranceHistory.setPlateNumber(jsobObj.getString("c"));
							insuranceHistory.setQueryDate(jsobObj.getString("at"));
							insuranceHistory.setResult(jsobObj.getBoolean("rpt"));
							insuranceHistory.setAutoModel(jsobObj.getString("m"));
							
							insuranceHistories.add(insuranceHistory);
						}
					
					}
				}
			}else{
				insuranceHistories = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			insuranceHistories = null;
		}catch (Exception e) {
			insuranceHistories = null;
		}
		return insuranceHistories;
	}
	
	
	/**
	 * 根据保险询价查询ID获取保险询价的结果详情
	 */
	public static InsuranceResultDetail getInsuranceQueryResultDetail(String queryID){
		// This object is returned unfilled when result is false, because every field is set only
		// inside the true branch.
		InsuranceResultDetail insuranceResultDetail = new InsuranceResultDetail();
		
		try {
			JSONObject jsonObject,dataJsonObject;
			JSONArray itemJsonArray,quoteJsonArray,dataArray;
			String result = null;
			StringBuffer params = new StringBuffer("?id=" + queryID);

			GlobalHelper.outLog("http://api.autoclient.example/v2/function/fun_ins_ask" + params.toString(), 0, ShopHelper.class.getSimpleName());
			// This uses the same endpoint as getInsuranceHistory, told apart only by sending id
			// where that call sends dev.
			result = NetUtils.doGET("http://api.autoclient.example/v2/function/fun_ins_ask" + params.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("保险询价结果详情JSON数据:" + result, 0, ShopHelper.class.getSimpleName());
			
			if(result != null && result.length() > 2){
				jsonObject = new JSONObject(result);
				if(jsonObject.getBoolean("result")){
					// The user and car fields sit under "u" and are read one getString at a time.
					// All eight are required, and buy_date is stored as the registration date.
					dataJsonObject = jsonObject.getJSONObject("data");
					//进入保险询价结果核心处理流程
					//首先取出车的基本信息
					insuranceResultDetail.setRegDate(dataJsonObject.getJSONObject("u").getString("buy_date"));
					insuranceResultDetail.setCarIdentCode(dataJsonObject.getJSONObject("u").getString("car_ident_code"));
					insuranceResultDetail.setCarModel(dataJsonObject.getJSONObject("u").getString("car_model"));
					insuranceResultDetail.setCarPlateNumber(dataJsonObject.getJSONObject("u").getString("car_plate_number"));
					insuranceResultDetail.setEngineCode(dataJsonObject.getJSONObject("u").getString("engine_code"));
					insuranceResultDetail.setPhone(dataJsonObject.getJSONObject("u").getString("phone"));
					insuranceResultDetail.setUserID(dataJsonObject.getJSONObject("u").getString("uid"));
					insuranceResultDetail.setUserName(dataJsonObject.getJSONObject("u").getString("uname"));
					
					//其次取出用户选择的险种
					itemJsonArray = dataJsonObject.getJSONArray("i");
					// The selected coverage array "i" becomes a String array of the same length,
					// and getString turns numeric entries into text.
					String[] itemArr = new String[itemJsonArray.length()];
					for (int i = 0; i < itemJsonArray.length(); i++) {
						itemArr[i] = itemJsonArray.getString(i);
					}
					insuranceResultDetail.setInsuranceItems(itemArr);
					
					//再取保险公司的报价单
					quoteJsonArray = dataJsonObject.getJSONArray("c");
					ArrayList<InsuranceResultComQuote> quotes = new ArrayList<InsuranceResultComQuote>();
					// Each entry of "c" becomes one InsuranceResultComQuote, keeping its id, its
					// name and its data array as strings in order. An empty "c" still sets an
					// empty quote list.
					for (int i = 0; i < quoteJsonArray.length(); i++) {
						InsuranceResultComQuote insuranceResultComQuote = new InsuranceResultComQuote();
						insuranceResultComQuote.setDealerID(quoteJsonArray.getJSONObject(i).getString("id"));
						insuranceResultComQuote.setDealerName(quoteJsonArray.getJSONObject(i).getString("name"));
						
						dataArray = quoteJsonArray.getJSONObject(i).getJSONArray("data");
						String[] quoteArr= new String[dataArray.length()];
						for (int j = 0; j < dataArray.length(); j++) {
							quoteArr[j] = dataArray.getString(j);
						}
						insuranceResultComQuote.setQuote(quoteArr);
						quotes.add(insuranceResultComQuote);
					}
					insuranceResultDetail.setQuotes(quotes);
					
					//最后取保险预定的情况
					if(!dataJsonObject.isNull("r") && !(dataJsonObject.getString("r").equals(""))){
						insuranceResultDetail.setReserveInsuranceCompanyID(dataJsonObject.getJSONObject("r").getString("id"));
						insuranceResultDetail.setReserveInsuranceCompanyName(dataJsonObject.getJSONObject("r").getString("name"));
					}
					
				}
			}else{
				insuranceResultDetail = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			insuranceResultDetail = null;
		}catch (Exception e) {
			insuranceResultDetail = null;
		}
		
		return insuranceResultDetail;
	}
}

/*
 * Fetches the vehicle catalogue from a remote HTTP service and turns its JSON replies into model
 * lists: brands grouped by initial letter, sub-brands with their series, the models of a series,
 * the parameter groups of a model, and the picture albums of a series. Each static method builds a
 * query string, logs the request and the raw reply through GlobalHelper, calls NetUtils.doGET, and
 * reads the reply only when its "msg" field equals "ok". Only the brand index is kept between
 * calls: it is read from and written to SystemConfig's shared preferences, so once it is stored
 * the network is skipped. A null result signals a failed request, a too-short reply or a JSON
 * error.
 */
package com.nordalix.client.helper;

import android.content.Context;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.AutoAblum;
import com.nordalix.client.model.AutoBrand;
import com.nordalix.client.model.AutoBrandIndex;
import com.nordalix.client.model.AutoModel;
import com.nordalix.client.model.AutoParam;
import com.nordalix.client.model.AutoPic;
import com.nordalix.client.model.AutoSeries;
import com.nordalix.client.model.AutoSubBrand;
import com.nordalix.client.utils.NetUtils;
import com.nordalix.client.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoHelper {

	/**
	 * 获取车型库品牌索引列表
	 */
	public static ArrayList<AutoBrandIndex> getAutoBrandIndexList(Context context) {
		// Stays an empty list, not null, when "msg" is not "ok", so callers must handle both null
		// and an empty result.
		ArrayList<AutoBrandIndex> autoBrandIndexs = new ArrayList<AutoBrandIndex>();
		// 品牌索引
		String[] aleph_arry = { "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };
		String autoBrandJSonStr = "";
		JSONObject jsonObject;
		JSONObject brandIndexObj = null;
		//尝试获取SharePref 中的车型库品牌索引数据
		autoBrandJSonStr = SystemConfig.getAutoBrandIndexJSONForSharePref(context);
		// A stored string of length 0 or 1 counts as missing, and only then is the brand index
		// fetched over the network.
		if (autoBrandJSonStr == null || autoBrandJSonStr.length() <= 1) {
			try {
				StringBuffer parStr = new StringBuffer("");
				// parStr is empty, so this request carries no query parameters.
				GlobalHelper.outLog("http://autoadmin.carapp.example/api/"
						+ "getbrandindexlist" + parStr.toString(), 0,
						GlobalHelper.class.getSimpleName());
				autoBrandJSonStr = NetUtils.doGET("http://autoadmin.carapp.example/api/"
						+ "getbrandindexlist" + parStr.toString(),
						SystemConfig.IS_DEBUG_MODE);
			} catch (Exception e) {
				// Any exception from the request returns null at once, before the reply is logged
				// or anything is stored.
				return null;
			}
			GlobalHelper.outLog("车型库品牌索引JSON数据:" + autoBrandJSonStr, 0,
					GlobalHelper.class.getSimpleName());
			// A reply of two characters or fewer, such as "()", is treated as no data and gives
			// null.
			if (autoBrandJSonStr != null && autoBrandJSonStr.length() > 2) {
				// The reply arrives wrapped in parentheses; getMidStr keeps the text between "("
				// and ")" so it parses as a JSON object. This unwrapped text is what gets stored
				// below, which is why the stored-data branch parses without this step.
				autoBrandJSonStr = StringUtils.getMidStr(autoBrandJSonStr, "(",
						")");
				try {
					jsonObject = new JSONObject(autoBrandJSonStr);
					String msg = jsonObject.getString("msg");
					// The index is stored only on this path, after every letter has parsed without
					// a JSONException; a reply whose "msg" is not "ok" stores nothing and returns
					// an empty list.
					if (msg.equals("ok")) {
						brandIndexObj = jsonObject.getJSONObject("brand_index");
						JSONObject tempJSONObject = new JSONObject();
						// Letters are visited in A–Z order, so the result is alphabetical whatever
						// order the keys arrive in. A letter that is absent, null or maps to an
						// empty array adds no entry; for example, a reply with keys "B" and "A"
						// gives two entries, A then B.
						for (int i = 0; i < aleph_arry.length; i++) {
							if (!brandIndexObj.isNull(aleph_arry[i])) {
								JSONArray chidlBrand = brandIndexObj
										.getJSONArray(aleph_arry[i]);
								if (chidlBrand != null && chidlBrand.length() > 0) {
									AutoBrandIndex autoBrandIndex = new AutoBrandIndex();
									autoBrandIndex.setAleph(aleph_arry[i]);
									ArrayList<AutoBrand> autoBrands = new ArrayList<AutoBrand>();
									for (int j = 0; j < chidlBrand.length(); j++) {
										AutoBrand autoBrand = new AutoBrand();
										// id, name, ename and logo are all read with throwing
										// getters, so a single brand missing one of them makes the
										// whole call return null.
										tempJSONObject = (JSONObject) chidlBrand
												.getJSONObject(j);
										autoBrand.setId(tempJSONObject
												.getInt("id"));
										autoBrand.setName(tempJSONObject
												.getString("name"));
										autoBrand.setEname(tempJSONObject
												.getString("ename"));
										autoBrand.setLogo(tempJSONObject
												.getString("logo"));
										autoBrands.add(autoBrand);
									}
									autoBrandIndex.setAutoBrands(autoBrands);
									autoBrandIndexs.add(autoBrandIndex);
								}
							}

						}
						//将车型品牌索引数据存到手机中
						SystemConfig.setAutoBrandIndex(context,autoBrandJSonStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					autoBrandIndexs = null;
				}
			} else {
				autoBrandIndexs = null;
			}
		}else {
			//SharePref 中有车型库品牌索引数据，不需要去网络获取
			try {
				// Same parsing as the network branch, applied to the stored string. A JSON error
				// here returns null but leaves the stored string untouched, so the next call reads
				// it again rather than refetching.
				jsonObject = new JSONObject(autoBrandJSonStr);
				String msg = jsonObject.getString("msg");
				if (msg.equals("ok")) {
					brandIndexObj = jsonObject.getJSONObject("brand_index");
					JSONObject tempJSONObject = new JSONObject();
					for (int i = 0; i < aleph_arry.length; i++) {
						if (!brandIndexObj.isNull(aleph_arry[i])) {
							JSONArray chidlBrand = brandIndexObj
									.getJSONArray(aleph_arry[i]);
							if (chidlBrand != null && chidlBrand.length() > 0) {
								AutoBrandIndex autoBrandIndex = new AutoBrandIndex();
								autoBrandIndex.setAleph(aleph_arry[i]);
								ArrayList<AutoBrand> autoBrands = new ArrayList<AutoBrand>();
								for (int j = 0; j < chidlBrand.length(); j++) {
									AutoBrand autoBrand = new AutoBrand();
									tempJSONObject = (JSONObject) chidlBrand
											.getJSONObject(j);
									autoBrand.setId(tempJSONObject.getInt("id"));
									autoBrand.setName(tempJSONObject
											.getString("name"));
									autoBrand.setEname(tempJSONObject
											.getString("ename"));
									autoBrand.setLogo(tempJSONObject
											.getString("logo"));
									autoBrands.add(autoBrand);
								}
								autoBrandIndex.setAutoBrands(autoBrands);
								autoBrandIndexs.add(autoBrandIndex);
							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				autoBrandIndexs = null;
			}
		}
		return autoBrandIndexs;
	}
	
	/**
	 * 获取品牌下车系
	 */
	public static ArrayList<AutoSubBrand> getAutoBrandSeriesList(int brandID) {
		// Returns null when the request fails, the reply is too short or JSON parsing fails;
		// returns an empty list when "msg" is not "ok" or "brand_series" is empty.
		ArrayList<AutoSubBrand> autoSubBrandList = new ArrayList<AutoSubBrand>();

		String autoBrandSeriesJSonStr = "";
		JSONObject jsonObject;
		try {
			// Builds the query from the brand ID; for example, brand 33 gives "?id=33".
			StringBuffer parStr = new StringBuffer("?id=");
			parStr.append(brandID);
			GlobalHelper.outLog("http://autoadmin.carapp.example/api/"
					+ "getserieslistforindex" + parStr.toString(), 0,
					GlobalHelper.class.getSimpleName());
			autoBrandSeriesJSonStr = NetUtils.doGET("http://autoadmin.carapp.example/api/"
					+ "getserieslistforindex" + parStr.toString(),
					SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return null;
		}
		GlobalHelper.outLog("车型库品牌车系JSON数据:" + autoBrandSeriesJSonStr,
				0, GlobalHelper.class.getSimpleName());
		if (autoBrandSeriesJSonStr != null && autoBrandSeriesJSonStr.length() > 2) {
			// This reply is also wrapped in parentheses and is unwrapped before parsing.
			autoBrandSeriesJSonStr = StringUtils.getMidStr(
					autoBrandSeriesJSonStr, "(", ")");
			try {
				jsonObject = new JSONObject(autoBrandSeriesJSonStr);
				String msg = jsonObject.getString("msg");
				if (msg.equals("ok")) {

					JSONArray brandSeriesArray = jsonObject
							.getJSONArray("brand_series");
					JSONObject seriesObj = new JSONObject();
					if (brandSeriesArray.length() > 0) {
						for (int i = 0; i < brandSeriesArray.length(); i++) {
							AutoSubBrand autoSubBrand=new AutoSubBrand();
							JSONObject jsonObj = (JSONObject) brandSeriesArray
									.getJSONObject(i);
							autoSubBrand.setId(jsonObj.getInt("id"));
							autoSubBrand.setName(jsonObj.getString("name"));
							// "series" must be present on every sub-brand; getJSONArray throws
							// otherwise, and the whole call returns null.
							JSONArray seriesArr = jsonObj.getJSONArray("series");
							ArrayList<AutoSeries> autoSeriesList = new ArrayList<AutoSeries>();
							// A sub-brand whose "series" array is empty is never added, so the
							// result can hold fewer entries than "brand_series".
							if (seriesArr != null && seriesArr.length() > 0) {
								for (int j = 0; j < seriesArr.length(); j++) {
									seriesObj = (JSONObject) seriesArr
											.getJSONObject(j);
									AutoSeries autoSeries = new AutoSeries();
									autoSeries.setId(seriesObj.getInt("id"));
									autoSeries.setName(seriesObj
											.getString("name"));
									autoSeries.setSmallPic(seriesObj
											.getString("smallpic"));
									// The big picture comes from "maxpic" and the price from
									// "max_price", so these setters do not mirror the JSON key
									// names one to one.
									autoSeries.setBigpic(seriesObj
											.getString("maxpic"));
									autoSeries.setPrice(seriesObj
											.getString("max_price"));
									autoSeries.setClassName(seriesObj
											.getString("classes_name"));
									autoSeries.setEname(seriesObj
											.getString("ename"));
									autoSeriesList.add(autoSeries);
								}
								autoSubBrand.setAutoSeries(autoSeriesList);
								autoSubBrandList.add(autoSubBrand);
							}
						}
						return autoSubBrandList;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				autoSubBrandList = null;
			}
		} else {
			autoSubBrandList = null;
		}
		return autoSubBrandList;
	}
	
	/**
	 * 获取车型列表
	 */
	public static ArrayList<AutoModel> getAutoModelList(String seriesID) {
		ArrayList<AutoModel> autoModels = new ArrayList<AutoModel>();

		String autoModelJSonStr = "";
		JSONObject jsonObject;
		try {
			StringBuffer parStr = new StringBuffer("?sid=");
			parStr.append(seriesID);
			GlobalHelper.outLog("http://autoadmin.carapp.example/api/" + "getmodellist"
					+ parStr.toString(), 0,
					GlobalHelper.class.getSimpleName());
			autoModelJSonStr = NetUtils.doGET("http://autoadmin.carapp.example/api/"
					+ "getmodellist" + parStr.toString(),
					SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return null;
		}
		GlobalHelper.outLog("车型库车系下车型JSON数据:" + autoModelJSonStr, 0,
				GlobalHelper.class.getSimpleName());
		// Unlike the two brand calls, this reply is parsed as it arrives, with no parenthesis
		// unwrapping.
		if (autoModelJSonStr != null && autoModelJSonStr.length() > 2) {
			try {
				jsonObject = new JSONObject(autoModelJSonStr);
				String msg = jsonObject.getString("msg");
				if (msg.equals("ok")) {
					JSONArray modelsArray = jsonObject.getJSONArray("models");
					JSONObject modelsObj = new JSONObject();
					if (modelsArray.length() > 0) {
						for (int i = 0; i < modelsArray.length(); i++) {
							AutoModel autoModel = new AutoModel();
							modelsObj = (JSONObject) modelsArray
									.getJSONObject(i);
							// The model ID is read as a string here, whereas brand, series and
							// picture IDs are read with getInt. Each of the eight fields is
							// required, and one missing key makes the whole call return null.
							autoModel.setId(modelsObj.getString("id"));
							autoModel.setName(modelsObj.getString("name"));
							autoModel
									.setMaxPrice(modelsObj.getString("max_price"));
							autoModel
									.setMinPrice(modelsObj.getString("min_price"));
							autoModel.setOutYear(modelsObj.getString("outyear"));
							autoModel.setPll(modelsObj.getString("pll"));
							autoModel.setPrice(modelsObj.getString("price"));
							autoModel.setPic(modelsObj.getString("pic"));
							autoModels.add(autoModel);
						}
						return autoModels;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				autoModels = null;
			}
		} else {
			autoModels = null;
		}
		return autoModels;
	}
	
	/**
	 * 获取车型参数
	 */
	public static ArrayList<AutoParam> getAutoModelParamList(String modelID) {
		ArrayList<AutoParam> autoParams = new ArrayList<AutoParam>();

		String autoModelParamJSonStr = "";
		JSONObject jsonObject;
		try {
			StringBuffer parStr = new StringBuffer("?id=");
			parStr.append(modelID);
			GlobalHelper.outLog("http://autoadmin.carapp.example/api/" + "getmodelparam"
					+ parStr.toString(), 0,
					GlobalHelper.class.getSimpleName());
			autoModelParamJSonStr = NetUtils.doGET("http://autoadmin.carapp.example/api/"
					+ "getmodelparam" + parStr.toString(),
					SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return null;
		}
		GlobalHelper.outLog("车型参数JSON数据:" + autoModelParamJSonStr,
				0, GlobalHelper.class.getSimpleName());
		// Same outcome rules as the other fetches: null for a failed request, a short reply or a
		// JSON error, and an empty list when "msg" is not "ok" or "params" is empty.
		if (autoModelParamJSonStr != null && autoModelParamJSonStr.length() > 2) {
			try {
				jsonObject = new JSONObject(autoModelParamJSonStr);
				String msg = jsonObject.getString("msg");
				if (msg.equals("ok")) {
					JSONArray paramsArray = jsonObject.getJSONArray("params");
					JSONObject paramsObj = new JSONObject();
					JSONObject childParamobj = new JSONObject();
					if (paramsArray.length() > 0) {
						for (int i = 0; i < paramsArray.length(); i++) {
							AutoParam autoParam = new AutoParam();
							paramsObj = (JSONObject) paramsArray
									.getJSONObject(i);
							autoParam.setName(paramsObj.getString("name"));
							// A group whose "param" key is absent or null keeps only its name;
							// otherwise each {name, value} object becomes a child AutoParam.
							if(!paramsObj.isNull("param")){
								ArrayList<AutoParam> childParams = new ArrayList<AutoParam>();
								JSONArray childParamarr = paramsObj.getJSONArray("param");
								for (int j = 0; j < childParamarr.length(); j++) {
									AutoParam childautoParam = new AutoParam();
									childParamobj = (JSONObject) childParamarr.getJSONObject(j);
									childautoParam.setName(childParamobj.getString("name"));
									childautoParam.setValue(childParamobj.getString("value"));
									childParams.add(childautoParam);
									// The same childParams list is passed in after each child is
									// added, so the group ends up holding every child. A group
									// with an empty "param" array never has setChildParam called.
									autoParam.setChildParam(childParams);
								}
							}
							autoParams.add(autoParam);
						}
						return autoParams;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				autoParams = null;
			}
		} else {
			autoParams = null;
		}
		return autoParams;
	}

	/**
	 * 获取图片集
	 */
	public static ArrayList<AutoAblum> getAutoPicList(String seriesID) {
		ArrayList<AutoAblum> autoAblums = new ArrayList<AutoAblum>();

		String autoPicJSonStr = "";
		JSONObject jsonObject;
		try {
			// The series ID is sent in the "id" parameter; for example, "12" gives "?id=12".
			StringBuffer parStr = new StringBuffer("?id=");
			parStr.append(seriesID);
			GlobalHelper.outLog("http://autoadmin.carapp.example/api/" + "getseriespic"
					+ parStr.toString(), 0,
					GlobalHelper.class.getSimpleName());
			autoPicJSonStr = NetUtils.doGET("http://autoadmin.carapp.example/api/"
					+ "getseriespic" + parStr.toString(),
					SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return null;
		}
		GlobalHelper.outLog("车系图片集JSON数据:" + autoPicJSonStr, 0,
				GlobalHelper.class.getSimpleName());
		if (autoPicJSonStr != null && autoPicJSonStr.length() > 2) {
			try {
				jsonObject = new JSONObject(autoPicJSonStr);
				String msg = jsonObject.getString("msg");
				if (msg.equals("ok")) {
					JSONArray ablumArray = jsonObject.getJSONArray("ablums");
					JSONObject ablumObj = new JSONObject();
					JSONObject picObj = new JSONObject();
					if (ablumArray.length() > 0) {
						for (int i = 0; i < ablumArray.length(); i++) {
							AutoAblum autoAblum = new AutoAblum();
							ablumObj = (JSONObject) ablumArray.getJSONObject(i);
							autoAblum.setCategory(ablumObj.getString("cate"));
							// An album without "pics" is still added, carrying only its category;
							// each picture needs id, title, src_pic and small_pic.
							if(!ablumObj.isNull("pics")){
								ArrayList<AutoPic> autoPics = new ArrayList<AutoPic>();
								JSONArray picJsonArr = ablumObj.getJSONArray("pics");
								for (int j = 0; j < picJsonArr.length(); j++) {
									AutoPic autoPic = new AutoPic();
									picObj = (JSONObject) picJsonArr.getJSONObject(j);
									autoPic.setId(picObj.getInt("id"));
									autoPic.setTitle(picObj.getString("title"));
									autoPic.setSrcPicUrl(picObj.getString("src_pic"));
									autoPic.setSmallPicUrl(picObj.getString("small_pic"));
									autoPics.add(autoPic);
									autoAblum.setPics(autoPics);
								}
							}
							autoAblums.add(autoAblum);
						}
						return autoAblums;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				autoAblums = null;
			}
		} else {
			autoAblums = null;
		}
		return autoAblums;
	}
}

/*
 * Fetches shop data from a remote HTTP JSON API and turns it into model objects: goods categories,
 * goods lists and details, brands, HTML descriptions, comments, dealers with their coupons, user
 * coupons, and a user's orders with their items. Every method follows the same path: build a query
 * string, log the URL, call NetUtils.doGET, log the raw response, then parse it with org.json and
 * fill the models. Results come in three kinds. Null means the request threw, the response was
 * null or at most two characters long, or parsing failed. An empty container, an empty detail
 * object or an empty string means the server's result flag was false or its array was empty;
 * anything else is filled data. The only shared state written is the top-level category JSON
 * stored through SystemConfig.
 */
package com.nordalix.client.helper;

import android.content.Context;
import android.text.TextUtils;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.GoodsBrand;
import com.nordalix.client.model.GoodsCategory;
import com.nordalix.client.model.GoodsCategoryParameter;
import com.nordalix.client.model.GoodsComment;
import com.nordalix.client.model.GoodsCoupons;
import com.nordalix.client.model.GoodsInfo;
import com.nordalix.client.model.GoodsPic;
import com.nordalix.client.model.OrderGoodsItem;
import com.nordalix.client.model.ShopOrder;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No instance state; every method is static and keeps its working data in local variables.
 */
public class ShopHelper {
	
	 /**
	  * 获取指定父节点下的分类 
	  * @param parentCateoryID 如果parentCateoryID为null  则查询的子结果第一层
	  */
	public static ArrayList<GoodsCategory> getGoodsCategoryList(String parentCateoryID, Context context){
		// Stays null if the request throws; the catch below then returns null before any parsing
		// happens.
		String jsonStr = null;
		// Created up front so that a false result flag or an empty data array yields an empty,
		// non-null list, which callers can tell apart from the null failure value.
		ArrayList<GoodsCategory> goodsCategoryList = new ArrayList<GoodsCategory>();
		try{  
        	 StringBuffer pamBuffer = new StringBuffer();
        	 // A null parent sends no query at all, which asks for the first level; an empty
        	 // string would still send ?id= with no value after it.
        	 if(parentCateoryID != null) {
        		 pamBuffer.append("?id=").append(parentCateoryID);
        	 }
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/goods/categories" + pamBuffer.toString(), 
 					0, ShopHelper.class.getSimpleName());
            // Any exception from the request, including a network failure, becomes a null return
            // rather than being propagated.
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/goods/categories"
            		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	goodsCategoryList = null;
        	return goodsCategoryList; 
        } 
        
        GlobalHelper.outLog("商品分类JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        // A length above 2 rules out null and trivially short bodies: for example "{}" has length
        // 2, so it returns null here without being parsed.
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		// getBoolean throws JSONException when result is missing or not a boolean, which
        		// lands in the catch and yields null.
        		if(jsonObj.getBoolean("result")) {
        			JSONArray dataJSONArray = jsonObj.getJSONArray("data");
        			if(dataJSONArray.length() > 0) {
        				for(int i = 0; i < dataJSONArray.length(); i ++) {
        					// jsonObj is reused for each element; the outer response object is no
        					// longer needed once the data array has been taken from it.
        					jsonObj = dataJSONArray.getJSONObject(i);
        					GoodsCategory goodsCategory = new GoodsCategory();
        					// getString throws if a key is absent, so one incomplete category
        					// makes the whole call return null instead of a partial list.
        					goodsCategory.setName(jsonObj.getString("name"));
        					goodsCategory.setPath(jsonObj.getString("path"));
        					goodsCategory.setId(jsonObj.getString("id"));
        					goodsCategoryList.add(goodsCategory);
        				}
        				// Only a top-level request with a non-empty result stores the raw JSON in
        				// SystemConfig, and only here is the context used; child-level lists are
        				// never stored.
        				if(parentCateoryID == null) {
        					SystemConfig.setGoodsTopCategoryJson(context, jsonStr);
        				}
        				return goodsCategoryList;
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				goodsCategoryList = null;
			}
        } else {
        	// Assigns and returns null in one step for a null or too-short response.
        	return goodsCategoryList = null;
        }
        
        // Reached with an empty list when result is false or data is empty, and with null after a
        // JSONException.
        return goodsCategoryList;
	}

	/**
	 * 获取商品列表
	 */
	public static ArrayList<GoodsInfo> getGoodsList(String GoodsInfoIds, String cityID, String categoryID,
			String brandID, String keywords, String orderField, String orderType, int pageNo, int pageSize){
		String jsonStr = null;
		ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
		try{  
        	 // The city id is always sent first, and StringBuffer.append writes a null cityID as
        	 // the text null; every later parameter is joined with a double ampersand and added
        	 // only when present.
        	 StringBuffer pamBuffer = new StringBuffer("?cid=")
        	 	.append(cityID);
        	 if(GoodsInfoIds != null && GoodsInfoIds.length() > 0 ) 
        		 pamBuffer.append("&&ids=").append(GoodsInfoIds);
        	 if(categoryID != null && categoryID.length() > 0) 
        		 pamBuffer.append("&&ca=").append(categoryID);
        	 if(brandID != null && brandID.length() > 0) 
        		 pamBuffer.append("&&br=").append(brandID);
        	 // Only keywords are URL-encoded, because free text may hold spaces or reserved
        	 // characters; the other values are appended raw.
        	 if(keywords != null && keywords.length() > 0)
        		 pamBuffer.append("&&kw=").append(URLEncoder.encode(keywords));
        	 if(orderField != null && orderField.length() > 0)
        		 pamBuffer.append("&&so=").append(orderField);
        	 // Unlike the other strings, orderType is checked only for null, so an empty value
        	 // still sends &&st= with nothing after it.
        	 if(orderType != null)
        		 pamBuffer.append("&&st=").append(orderType);
        	 // Paging values of zero or below are left out; for example pageNo 0 and pageSize 20
        	 // send only &&ps=20.
        	 if(pageNo > 0) 
        		 pamBuffer.append("&&pn=").append(pageNo);
        	 if(pageSize > 0)
        		 pamBuffer.append("&&ps=").append(pageSize);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/goods/getgoodslist" + pamBuffer.toString(), 
  					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/goods/getgoodslist"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	goodsList = null;
        	return goodsList; 
        } 
        
        GlobalHelper.outLog("商品列表JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			// Goods come under the goods key in this response, not under data.
        			JSONArray goodsJSONArray = jsonObj.getJSONArray("goods");
        			if(goodsJSONArray.length() > 0) {
        				for(int i = 0; i < goodsJSONArray.length(); i ++) {
        					jsonObj = goodsJSONArray.getJSONObject(i);
        					GoodsInfo goodsInfo = new GoodsInfo();
        					goodsInfo.setId(jsonObj.getString("id"));
        					// Short server keys map to model fields: na is the name, no the goods
        					// number, sp the source price, ap the price and bl the browse volume.
        					// getDouble and getInt throw when a value cannot be read as a number.
        					goodsInfo.setGoodsName(jsonObj.getString("na"));
        					goodsInfo.setGoodsNo(jsonObj.getString("no"));
        					goodsInfo.setSrcPrice(jsonObj.getDouble("sp"));
        					goodsInfo.setPrice(jsonObj.getDouble("ap"));
        					goodsInfo.setTitlePic(jsonObj.getString("pic"));
        					goodsInfo.setTitleMidPic(jsonObj.getString("mid_pic"));
        					goodsInfo.setCategory(jsonObj.getString("cat"));
        					goodsInfo.setBrowseVol(jsonObj.getInt("bl"));
        					goodsList.add(goodsInfo);
        				}
        				// Returned only when at least one goods entry parsed; otherwise control
        				// falls through to the final return with an empty list or null.
        				return goodsList;
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				goodsList = null;
			}
        } else {
        	return goodsList = null;
        }
        
        return goodsList;
	}
	
	/**
	 * 获取指定分类下的商品品牌
	 */
	public static ArrayList<GoodsBrand> getGoodsBrandsForCategoryID(String categoryID) {
		String jsonStr = null;
		ArrayList<GoodsBrand> goodsBrandsList = new ArrayList<GoodsBrand>();
		try{  
        	 // categoryID is appended without a null check, so a null id is sent as the text null.
        	 StringBuffer pamBuffer = new StringBuffer("?id=").append(categoryID);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/goods/brands" + pamBuffer.toString(), 
  					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/goods/brands"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	goodsBrandsList  = null;
        	return goodsBrandsList; 
        } 
        
        GlobalHelper.outLog("商品分类下品牌列表JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			// Brands are read from the data key of the response.
        			JSONArray goodsJSONArray = jsonObj.getJSONArray("data");
        			if(goodsJSONArray.length() > 0) {
        				// A leading entry with an empty id and the all-brands label is inserted
        				// before the server's brands. Passed as brandID to getGoodsList, that
        				// empty id makes it leave out the br parameter. The entry is added only
        				// when the server returns at least one brand, so an empty server list
        				// still gives an empty result.
        				GoodsBrand brand = new GoodsBrand();
        				brand.setId("");
        				brand.setBrandName("所有品牌");
        				goodsBrandsList.add(brand);
        				for(int i = 0; i < goodsJSONArray.length(); i ++) {
        					jsonObj = goodsJSONArray.getJSONObject(i);
        					GoodsBrand goodsBrand = new GoodsBrand();
        					goodsBrand.setId(jsonObj.getString("id"));
        					goodsBrand.setBrandName(jsonObj.getString("name"));
        					goodsBrandsList.add(goodsBrand);
        				}
        				return goodsBrandsList;
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				goodsBrandsList  = null;
			}
        } else {
        	return goodsBrandsList = null;
        }
        
        return goodsBrandsList;
	}
	
	/**
	 * 根据商品ID获取商品信息
	 */
	public static GoodsInfo getGoodsDetail(String goodsInfoId) {
		String jsonStr = null;
		// Filled in place; when result is false it is returned still empty rather than null.
		GoodsInfo goodsInfo = new GoodsInfo();;
		try{  
        	 StringBuffer pamBuffer = new StringBuffer("?id=").append(goodsInfoId);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/goods/getgoodsinfo" + pamBuffer.toString(), 
  					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/goods/getgoodsinfo"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	goodsInfo  = null;
        	return goodsInfo; 
        } 
        
        GlobalHelper.outLog("商品详情JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			// The goods entry is a single object, and every field read below is required:
        			// a missing key throws, and the method returns null.
        			JSONObject goodsJSONObj = jsonObj.getJSONObject("goods");
        			
    				goodsInfo.setId(goodsJSONObj.getString("id"));
    				goodsInfo.setCityId(goodsJSONObj.getString("city_id"));
    				goodsInfo.setGoodsNo(goodsJSONObj.getString("goods_no"));
    				goodsInfo.setGoodsName(goodsJSONObj.getString("goods_name"));
    				goodsInfo.setCategory(goodsJSONObj.getString("category"));
    				goodsInfo.setBrand(goodsJSONObj.getString("brand"));
    				goodsInfo.setPrice(goodsJSONObj.getDouble("price"));
    				goodsInfo.setSrcPrice(goodsJSONObj.getDouble("src_price"));
    				goodsInfo.setDeposit(goodsJSONObj.getDouble("deposit"));
    				// install_fee holds either 0 or an object with fee and desc. An integer 0 or
    				// the string "0" reads as "0", which sets a zero fee and leaves the
    				// description unset. Any other value must be an object, or getJSONObject
    				// throws and the method returns null.
    				if(goodsJSONObj.getString("install_fee").equals("0")) {
    					goodsInfo.setInstallFee(0);
    				} else {
    					JSONObject instFeeJsonObj = goodsJSONObj.getJSONObject("install_fee");
    					goodsInfo.setInstallFee(instFeeJsonObj.getDouble("fee"));
    					goodsInfo.setInstallFeeDesc(instFeeJsonObj.getString("desc"));
    				}
    				goodsInfo.setExpressFee(goodsJSONObj.getDouble("express_fee"));
    				goodsInfo.setStoreDate(goodsJSONObj.getString("store_date"));
    				goodsInfo.setAdjustPriceMsg(goodsJSONObj.getString("adjust_price_msg"));
    				goodsInfo.setBagInfo(goodsJSONObj.getString("bag_info"));
    				goodsInfo.setAfterService(goodsJSONObj.getString("after_service"));
    				// parameter must be present, but an empty array leaves the model's parameter
    				// list unset rather than setting an empty list.
    				JSONArray paramJsonArr = goodsJSONObj.getJSONArray("parameter");
    				if(paramJsonArr.length() > 0) {
    					ArrayList<GoodsCategoryParameter> goodsParameterList = new ArrayList<GoodsCategoryParameter>();
    					for(int i = 0 ; i < paramJsonArr.length(); i ++) {
    						GoodsCategoryParameter goodsParam = new GoodsCategoryParameter();
    						JSONObject paramJsobObj = paramJsonArr.getJSONObject(i);
    						goodsParam.setId(paramJsobObj.getString("id"));
    						goodsParam.setParamName(paramJsobObj.getString("name"));
    						// Comma-separated choices become an array; for example "red,blue"
    						// gives two values and "red" gives one.
    						goodsParam.setParameValue(paramJsobObj.getString("value").split(","));
    						goodsParam.setOrderSelect(paramJsobObj.getBoolean("is_order"));
    						goodsParameterList.add(goodsParam);
    						// The goods-level flag is set true as soon as any parameter has
    						// is_order true; this loop never sets it back to false.
    						if(goodsParam.isOrderSelect()) {
    							goodsInfo.setOrderSelectParam(true);
    						}
    					}
    					goodsInfo.setParameters(goodsParameterList);
    				}
    				goodsInfo.setBrowseVol(goodsJSONObj.getInt("browse_vol"));
    				goodsInfo.setSalesVol(goodsJSONObj.getInt("sales_vol"));
    				// Pictures follow the same rule as parameters: the key is required, but an
    				// empty array leaves the picture list unset.
    				JSONArray picJsonArr = goodsJSONObj.getJSONArray("pics");
    				if(picJsonArr.length() > 0) {
    					ArrayList<GoodsPic> goodsPics = new ArrayList<GoodsPic>();
    					for(int i = 0 ; i < picJsonArr.length(); i ++) {
    						GoodsPic goodsPic = new GoodsPic();
    						JSONObject picJsobObj = picJsonArr.getJSONObject(i);
    						goodsPic.setIndex(picJsobObj.getInt("index"));
    						goodsPic.setBig(picJsobObj.getString("big"));
    						goodsPic.setMid(picJsobObj.getString("mid"));
    						goodsPic.setSmall(picJsobObj.getString("small"));
    						goodsPics.add(goodsPic);
    					}
    					goodsInfo.setPics(goodsPics);
    				}
    				// The last two fields are also required, so a response missing them throws
    				// away everything filled so far and the method returns null.
    				goodsInfo.setDefaultSendType(goodsJSONObj.getInt("default_send_type"));
    				goodsInfo.setCouponAble(goodsJSONObj.getBoolean("coupon_able"));
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				goodsInfo  = null;
			}
        } else {
        	return goodsInfo = null;
        }
        
        return goodsInfo;
	}
	
	/**
	 * 根据商品获取当前商品的HTML详情
	 */
	public static String getGoodsHTMLContent(String goodsInfoID) {
		String jsonStr = null;
		// Stays null after a request exception, a null or short response, or a parse error, since
		// no branch assigns it in those cases.
		String htmlContent = null;
		try{  
        	 StringBuffer pamBuffer = new StringBuffer("?id=").append(goodsInfoID);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/goods/getgoodsdetails" + pamBuffer.toString(), 
  					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/goods/getgoodsdetails"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	return htmlContent; 
        } 
        
        GlobalHelper.outLog("商品HTML详细内容JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		// Defaults to an empty string, so a false result flag gives "" rather than null
        		// and callers can tell it apart from a failure.
        		String details = "";
        		if(jsonObj.getBoolean("result")) {
        			details = jsonObj.getString("details");
        		}
        		htmlContent = details;
        	}catch(JSONException  e) {
				e.printStackTrace();
			}
        }
        
        return htmlContent;
	}
	
	/**
	 * 获取商品已评论列表
	 */
	public static ArrayList<GoodsComment> getGoodsComments(String goodsInfoId){
		String jsonStr = null;
		// Follows the same null, empty or filled contract as the category list.
		ArrayList<GoodsComment> goodsCommentList = new ArrayList<GoodsComment>();
		try{  
        	 StringBuffer pamBuffer = new StringBuffer("?id=").append(goodsInfoId);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/goods/getgoodscomment" + pamBuffer.toString(), 
   					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/goods/getgoodscomment"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	goodsCommentList = null;
        	return goodsCommentList; 
        } 
        
        GlobalHelper.outLog("商品评论JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			// Comments come under the comment key; each entry needs at, desc, score,
        			// user_id and user_name, or the whole call returns null.
        			JSONArray commentJsonArray = jsonObj.getJSONArray("comment");
        			if(commentJsonArray.length() > 0) {
        				for(int i = 0 ; i < commentJsonArray.length(); i ++) {
        					jsonObj = commentJsonArray.getJSONObject(i);
        					GoodsComment goodsComment = new GoodsComment();
        					goodsComment.setCommentDate(jsonObj.getString("at"));
        					goodsComment.setDesc(jsonObj.getString("desc"));
        					goodsComment.setScore(jsonObj.getInt("score"));
        					goodsComment.setUserID(jsonObj.getString("user_id"));
        					goodsComment.setUserName(jsonObj.getString("user_name"));
        					goodsCommentList.add(goodsComment);
        				}
        				return goodsCommentList;
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				goodsCommentList = null;
			}
        } else {
        	return goodsCommentList = null;
        }
        
        return goodsCommentList;
	}
	
	/**
	 * 获取指定商品的销售商列表以及代金卷列表
	 */
	public static ArrayList<DealerInfo> getGoodsSaleDealers(String goodsInfoID, boolean isCouponsAble, double GoodsMoney, String userID, String localJing, String localWei) {
		String jsonStr = null;
		ArrayList<DealerInfo> dealerInfos = new ArrayList<DealerInfo>();
		try{  
        	 // The goods id always leads the query, and the ic flag is always sent, as 1 or 0.
        	 StringBuffer pamBuffer = new StringBuffer("?gid=").append(goodsInfoID);
        	 // The user id and goods amount are sent only when coupons apply; StringBuffer.append
        	 // renders the double in Java's default form, so an amount of 199 is sent as 199.0.
        	 if(isCouponsAble) {
        		 pamBuffer.append("&&u=").append(userID).append("&&gm=").append(GoodsMoney).append("&&ic=").append(1);
        	 } else {
        		 pamBuffer.append("&&ic=").append(0);
        	 }
        	 // Coordinates are sent only as a pair: if either one is null or empty, both are left
        	 // out.
        	 if(!TextUtils.isEmpty(localJing) && !TextUtils.isEmpty(localWei)) {
        		 pamBuffer.append("&&j=").append(localJing).append("&&w=").append(localWei);
        	 }
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/goods/getgoodspartners" + pamBuffer.toString(), 
   					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/goods/getgoodspartners"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	dealerInfos = null;
        	return dealerInfos; 
        } 
        
        GlobalHelper.outLog("商品销售商列表JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			JSONArray dealerJsonArray = jsonObj.getJSONArray("partners");
        			if(dealerJsonArray.length() > 0) {
        				for(int i = 0 ; i < dealerJsonArray.length(); i ++) {
        					jsonObj = dealerJsonArray.getJSONObject(i);
        					DealerInfo dealerInfo = new DealerInfo();
        					// Single-letter keys map to the dealer id, name, distance, address,
        					// phone and the two coordinates; all of them, distance included, are
        					// read as strings.
        					dealerInfo.setDid(jsonObj.getString("i"));
        					dealerInfo.setDealerName(jsonObj.getString("n"));
        					dealerInfo.setDistance(jsonObj.getString("d"));
        					dealerInfo.setAddress(jsonObj.getString("a"));
        					dealerInfo.setPhone(jsonObj.getString("p"));
        					dealerInfo.setJing(jsonObj.getString("j"));
        					dealerInfo.setWei(jsonObj.getString("w"));
        					// cl may be missing, JSON null or an empty array; isNull guards
        					// getJSONArray against the first two, and in all three cases the
        					// dealer keeps its default coupon map.
        					if(!jsonObj.isNull("cl") && jsonObj.getJSONArray("cl").length() > 0) {
        						JSONArray goodsCouponsJsonArr = jsonObj.getJSONArray("cl");
        						// Keyed by coupon id, so a repeated id keeps only the last entry
        						// from the array.
        						HashMap<String, GoodsCoupons> ableCouponsMap = new HashMap<String, GoodsCoupons>();
        						for(int j = 0; j < goodsCouponsJsonArr.length(); j ++) {
        							JSONObject goodsCouponsJsonObj = goodsCouponsJsonArr.getJSONObject(j);
        							GoodsCoupons goodsCoupons = new GoodsCoupons();
        							goodsCoupons.setId(goodsCouponsJsonObj.getString("id"));
        							goodsCoupons.setDotUseDesc(goodsCouponsJsonObj.getString("reason"));
        							goodsCoupons.setAmount(goodsCouponsJsonObj.getInt("amount"));
        							goodsCoupons.setName(goodsCouponsJsonObj.getString("name"));
        							// Any nonzero rule_split marks the coupon as splittable; the
        							// amount is read as an int.
        							goodsCoupons.setSplit((goodsCouponsJsonObj.getInt("rule_split") != 0));
        							goodsCoupons.setUseAble(goodsCouponsJsonObj.getBoolean("useable"));
        							
        							// A splittable coupon starts with its whole amount as the
        							// remaining balance; for example an amount of 50 gives a
        							// balance of 50.
        							if(goodsCoupons.isSplit()) {
        								goodsCoupons.setSplitedBalanceMoney(goodsCoupons.getAmount());
        							}
        							ableCouponsMap.put(goodsCoupons.getId(), goodsCoupons);
        						}
        						dealerInfo.setAbleCouponsMap(ableCouponsMap);
        					}
        					dealerInfos.add(dealerInfo);
        				}
        				// Returned only when the partners array is non-empty; otherwise control
        				// falls through with an empty list or null.
        				return dealerInfos;
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				dealerInfos = null;
			}
        } else {
        	return dealerInfos = null;
        }
        
        return dealerInfos;
	}
	
	/**
	 * 获取用户指定商品的代金卷列表
	 */
	public static HashMap<String, GoodsCoupons> getGoodsCouponsList(String userID, String goodsID, double goodsMoeny){
		String jsonStr = null;
		HashMap<String, GoodsCoupons> coupons = new HashMap<String, GoodsCoupons>();
		try{  
        	 // Sends user, goods and amount; the amount is appended as a double, so 80 becomes
        	 // 80.0.
        	 StringBuffer pamBuffer = new StringBuffer("?u=").append(userID)
        		.append("&&p=").append(goodsID)
        		.append("&&a=").append(goodsMoeny);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/user/tickets" + pamBuffer.toString(), 
     					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/user/tickets"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	return coupons = null; 
        } 
        
        GlobalHelper.outLog("商品代金券列表JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			// Coupons come under tks and are parsed exactly like the cl entries in
        			// getGoodsSaleDealers, again keyed by id.
        			JSONArray jsonArray = jsonObj.getJSONArray("tks");
        			if(jsonArray.length() > 0) {
        				for(int i = 0; i < jsonArray.length(); i ++) {
        					JSONObject goodsCouponsJsonObj = jsonArray.getJSONObject(i);
							GoodsCoupons goodsCoupons = new GoodsCoupons();
							goodsCoupons.setId(goodsCouponsJsonObj.getString("id"));
							goodsCoupons.setDotUseDesc(goodsCouponsJsonObj.getString("reason"));
							goodsCoupons.setAmount(goodsCouponsJsonObj.getInt("amount"));
							goodsCoupons.setName(goodsCouponsJsonObj.getString("name"));
							goodsCoupons.setSplit((goodsCouponsJsonObj.getInt("rule_split") != 0));
							goodsCoupons.setUseAble(goodsCouponsJsonObj.getBoolean("useable"));
							
							if(goodsCoupons.isSplit()) {
								goodsCoupons.setSplitedBalanceMoney(goodsCoupons.getAmount());
							}
							coupons.put(goodsCoupons.getId(), goodsCoupons);
        				}
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				coupons = null;
			}
        } else {
        	return coupons = null;
        }
        
        // There is no early return inside the loop, so a filled map, an empty map and a null from
        // a parse error all leave through here.
        return coupons;
	}
	
	/**
	 * 获取用户的商品订单列表
	 */ 
	public static ArrayList<ShopOrder> getUserOrderList(String userId, int pageId, int pageSize) {
		String jsonStr = null;
		ArrayList<ShopOrder> userOrderList = new ArrayList<ShopOrder>();
		try{  
        	 // Paging values are sent as given, zero and negatives included, unlike getGoodsList,
        	 // which drops values below 1.
        	 StringBuffer pamBuffer = new StringBuffer("?u=").append(userId)
        	 	.append("&&page=").append(pageId)
        	 	.append("&&per=").append(pageSize);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/user/goodsorderlist" + pamBuffer.toString(), 
    					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/user/goodsorderlist"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	userOrderList = null;
        	return userOrderList; 
        } 
		
		GlobalHelper.outLog("用户商品订单列表JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			JSONArray ordersJsonArray = jsonObj.getJSONArray("ods");
        			if(ordersJsonArray.length() > 0) {
        				for(int i = 0; i < ordersJsonArray.length(); i ++) {
        					jsonObj = ordersJsonArray.getJSONObject(i);
        					ShopOrder order = new ShopOrder();
        					order.setOrderNo(jsonObj.getString("o"));
        					order.setOrderState(jsonObj.getInt("s"));
        					order.setPayState(jsonObj.getInt("ps"));
        					order.setOnlinePayType(jsonObj.getInt("pt"));
        					// Money totals sit in the nested f object under total, online, unline
        					// and real; f must be present, or the whole list becomes null.
        					order.setTotalMoney(jsonObj.getJSONObject("f").getDouble("total"));
        					order.setOnlineTotalMoney(jsonObj.getJSONObject("f").getDouble("online"));
        					order.setOfflineTotalMoney(jsonObj.getJSONObject("f").getDouble("unline"));
        					order.setRealMoney(jsonObj.getJSONObject("f").getDouble("real"));
        					order.setInvoiceHead(jsonObj.getString("iv"));
        					order.setComment(jsonObj.getString("nt"));
        					order.setOrderDate(jsonObj.getString("cd"));
        					// items is read as a single object holding only the first goods id and
        					// name, while c carries the goods count.
        					order.setFirstGoodsID(jsonObj.getJSONObject("items").getString("i"));
        					order.setFirstGoodsName(jsonObj.getJSONObject("items").getString("n"));
        					order.setGoodsTotal(jsonObj.getInt("c"));
        					// exp may be missing, JSON null or an empty string, and then no
        					// shipping fields are set. Any other value must be an object holding n
        					// and no; otherwise getJSONObject throws and the whole list becomes
        					// null.
        					if(!jsonObj.isNull("exp") && !TextUtils.isEmpty(jsonObj.getString("exp"))){
        						order.setExpCompany(jsonObj.getJSONObject("exp").getString("n"));
        						order.setExpNo(jsonObj.getJSONObject("exp").getString("no"));
        					}
        					userOrderList.add(order);
        				}
        				return userOrderList;
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				userOrderList = null;
			}
        } else {
        	return userOrderList = null;
        }
		
		return userOrderList;
	}
	
	/**
	 * 根据订单号，获取指定订单的商品列表
	 */
	public static ArrayList<OrderGoodsItem> getUserOrderGoodsItemList(String orderNo){
		String jsonStr = null;
		ArrayList<OrderGoodsItem> userOrderItemList = new ArrayList<OrderGoodsItem>();
		try{  
        	 // orderNo is appended without encoding as the o parameter.
        	 StringBuffer pamBuffer = new StringBuffer("?o=").append(orderNo);
        	 
        	 GlobalHelper.outLog("http://api.shop-app.example/v2/user/goodsorderdetail" + pamBuffer.toString(), 
    					0, ShopHelper.class.getSimpleName());
        	 
            jsonStr = NetUtils.doGET("http://api.shop-app.example/v2/user/goodsorderdetail"
           		+ pamBuffer.toString(), SystemConfig.IS_DEBUG_MODE);  
        }catch(Exception e){  
        	userOrderItemList = null;
        	return userOrderItemList; 
        } 
		
		GlobalHelper.outLog("用户商品订单详情JSON数据:" + jsonStr, 
				0, ShopHelper.class.getSimpleName());
        
        if(jsonStr != null && jsonStr.length() > 2 ) {
        	try {
        		JSONObject jsonObj = new JSONObject(jsonStr);
        		if(jsonObj.getBoolean("result")) {
        			// Order items are read from the ps array of the response.
        			JSONArray ordersJsonArray = jsonObj.getJSONArray("ps");
        			if(ordersJsonArray.length() > 0) {
        				for(int i = 0; i < ordersJsonArray.length(); i ++) {
        					jsonObj = ordersJsonArray.getJSONObject(i);
        					OrderGoodsItem orderItem = new OrderGoodsItem();
        					orderItem.setGoodsId(jsonObj.getString("id"));
        					orderItem.setGoodsName(jsonObj.getString("name"));
        					orderItem.setNum(jsonObj.getInt("num"));
        					orderItem.setGoodsNo(jsonObj.getString("no"));
        					orderItem.setOtherInfo(jsonObj.getString("other"));
        					// coupon is skipped when it is missing, JSON null or the empty string;
        					// any other value must be an object with n and a.
        					if(!jsonObj.isNull("coupon") && !jsonObj.get("coupon").equals("")) {
        						orderItem.setCouponsName(jsonObj.getJSONObject("coupon").getString("n"));
        						orderItem.setCouponsMoney(jsonObj.getJSONObject("coupon").getDouble("a"));
        					}
        					// et decides which fields of the e object are read below; a value
        					// other than 1 or 2 reads neither set, and e is then not required.
        					orderItem.setSendType(jsonObj.getInt("et"));
        					// pay is required and supplies the online and offline amounts for the
        					// item.
        					orderItem.setOnlineMoney(jsonObj.getJSONObject("pay").getDouble("online"));
        					orderItem.setOfflineMoney(jsonObj.getJSONObject("pay").getDouble("offline"));
        					// Send type 1 reads the partner name, address and phone from e under
        					// n, a and p.
        					if(orderItem.getSendType() == 1) {
        						orderItem.setPartnerName(jsonObj.getJSONObject("e").getString("n"));
        						orderItem.setPartnerAddress(jsonObj.getJSONObject("e").getString("a"));
        						orderItem.setPartnerPhone(jsonObj.getJSONObject("e").getString("p"));
        					}
        					// Send type 2 reads the express address, contact, phone and post value
        					// from e under a, c, p and z; only one of the two checks can match,
        					// since et holds one value.
        					if(orderItem.getSendType() == 2) {
        						orderItem.setExAddress(jsonObj.getJSONObject("e").getString("a"));
        						orderItem.setExMan(jsonObj.getJSONObject("e").getString("c"));
        						orderItem.setExPhone(jsonObj.getJSONObject("e").getString("p"));
        						orderItem.setExPost(jsonObj.getJSONObject("e").getString("z"));
        					}
        					userOrderItemList.add(orderItem);
        				}
        				return userOrderItemList;
        			}
        		}
        	}catch(JSONException  e) {
				e.printStackTrace();
				userOrderItemList = null;
			}
        } else {
        	return userOrderItemList = null;
        }
		
		// Empty list when result is false or ps is empty; null after a parse error.
		return userOrderItemList;
	}
	
}

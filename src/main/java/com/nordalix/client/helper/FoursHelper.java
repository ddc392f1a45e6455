/*
 * Fetches dealer data from a remote JSON API and maps it onto model objects: brands grouped by
 * initial letter, dealers for one brand, a dealer's service packages, and one package's priced
 * items. Each method appends its arguments to a fixed endpoint as a query string, calls
 * NetUtils.doGET, logs the request and raw response through GlobalHelper.outLog, and then walks
 * the JSON. The methods share no state and can be called in any order. They all return null when
 * the response is null or empty or when parsing throws, but return a non-null, possibly unfilled
 * result when the server's "result" flag is false.
 */
package com.nordalix.client.helper;

import android.text.TextUtils;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.AutoBrand;
import com.nordalix.client.model.AutoBrandIndex;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.DealerServicePackage;
import com.nordalix.client.model.DealerServicePackageItem;
import com.nordalix.client.model.FoursBrandInfo;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursHelper {
	
	private static final String TAG = FoursHelper.class.getName();

	/**
	 * Builds a FoursBrandInfo from one response. The "partners" array becomes recommended brands,
	 * each paired with one dealer, and the "group" object becomes letter-indexed brand lists. For
	 * example, two partner entries and group {"A":[x],"B":[]} give two recommended brands and one
	 * AutoBrandIndex for "A".
	 */
	public FoursBrandInfo getFoursBrands(String cityID){
		// The group object is probed key by key in this order, so otherBrands comes out sorted A
		// to Z. Keys outside these 26 upper-case letters are never read.
		String[] aleph = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		FoursBrandInfo foursBrandInfo = new FoursBrandInfo();
		try{
			JSONObject jsonObject,groupJsonObject;
			JSONArray jsonArray;
			String result = null;
			
			StringBuffer param = new StringBuffer("?cid=" + cityID);

			GlobalHelper.outLog("http://api.autoclient.example/v2/dealer/groupedBrand" + param.toString(), 0, TAG);
			
			result = NetUtils.doGET("http://api.autoclient.example/v2/dealer/groupedBrand" + param.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("4S店品牌JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
			
			// TextUtils.isEmpty is true for both null and zero length, so either case returns null
			// rather than an empty FoursBrandInfo.
			if (!TextUtils.isEmpty(result )) {
				jsonObject = new JSONObject(result);
				
				// getBoolean throws when "result" is missing or not boolean-like, and the catch
				// then yields null. A plain false skips all parsing and returns the empty
				// FoursBrandInfo created above.
				if(jsonObject.getBoolean("result")){
					jsonArray = jsonObject.getJSONArray("partners");
					
					// With an empty partners array the recommended list is never set. Each entry
					// yields its own AutoBrand, so a brand listed by two partners appears twice.
					if(jsonArray.length() > 0){
						ArrayList<AutoBrand> recommendBrands= new ArrayList<AutoBrand>();
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							AutoBrand autoBrand = new AutoBrand();
							autoBrand.setName(jsonObj.getString("brand_name"));
							autoBrand.setId(jsonObj.getInt("brand_id"));
							
							DealerInfo dealerInfo = new DealerInfo();
							dealerInfo.setDid(jsonObj.getString("id"));
							dealerInfo.setDealerName(jsonObj.getString("name"));
							// Only address is optional: optString gives an empty string when it is
							// absent. A missing id, name, phone, brand_id or brand_name throws and
							// turns the whole result into null.
							dealerInfo.setAddress(jsonObj.optString("address"));
							dealerInfo.setPhone(jsonObj.getString("phone"));
							
							autoBrand.setRecommendDealerInfo(dealerInfo);
							
							recommendBrands.add(autoBrand);
							foursBrandInfo.setRecommendBrands(recommendBrands);
						}
						
					}
					
					// group is required even when partners parsed fine. If it is missing,
					// getJSONObject throws and the recommended brands already read are discarded
					// with everything else.
					groupJsonObject = jsonObject.getJSONObject("group");
					ArrayList<AutoBrandIndex> otherBrands = new ArrayList<AutoBrandIndex>();
					for (int i = 0; i < aleph.length; i++) {
						// isNull is true both for an absent key and for an explicit JSON null, so
						// such letters are skipped without an exception.
						if(!groupJsonObject.isNull(aleph[i])){
							jsonArray = groupJsonObject.getJSONArray(aleph[i]);
							// Letters whose array is empty produce no AutoBrandIndex, so every
							// index entry holds at least one brand.
							if(jsonArray != null && jsonArray.length() > 0){
								AutoBrandIndex autoBrandIndex = new AutoBrandIndex();
								autoBrandIndex.setAleph(aleph[i]);
								ArrayList<AutoBrand> autoBrands = new ArrayList<AutoBrand>();
								
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObj = jsonArray.getJSONObject(j);
									AutoBrand autoBrand = new AutoBrand();
									autoBrand.setId(jsonObj.getInt("brand_id"));
									autoBrand.setName(jsonObj.getString("brand_name"));
									
									autoBrands.add(autoBrand);
								}
								autoBrandIndex.setAutoBrands(autoBrands);
								otherBrands.add(autoBrandIndex);
							}
						}
					}
					
					foursBrandInfo.setOtherBrands(otherBrands);
					
				}
			}else{
				foursBrandInfo = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			foursBrandInfo = null;
		}catch(Exception e){
			// Any other exception, such as one from the network call, also yields null, here
			// without a stack trace.
			foursBrandInfo = null;
		}
		return foursBrandInfo;
	}
	
	/**
	 * Returns one brand's dealers in one city, in server order. An empty list means result was
	 * false or no dealers came back; null means an empty response or a parse failure. Each dealer
	 * needs id, name and phone, while address stays optional.
	 */
	public ArrayList<DealerInfo> getFoursListForBrand(String cityID,String brandID){
		ArrayList<DealerInfo> dealerList = new ArrayList<DealerInfo>();
		
		try{
			JSONObject jsonObject;
			JSONArray jsonArray;
			String result = "";
			
			// Both ids go into the query as given, joined by an ampersand: cityID "1" and brandID
			// "20" give ?cid=1&bid=20.
			StringBuffer param = new StringBuffer("?cid=" + cityID + "&bid=" + brandID);

			GlobalHelper.outLog("http://api.autoclient.example/v2/dealer/listByBrand" + param.toString(), 0, TAG);
			
			result = NetUtils.doGET("http://api.autoclient.example/v2/dealer/listByBrand" + param.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("4S店列表JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
			
			if (!TextUtils.isEmpty(result )) {
				jsonObject = new JSONObject(result);
				
				if(jsonObject.getBoolean("result")){
					jsonArray = jsonObject.getJSONArray("dealers");
					
					if(jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							DealerInfo dealerInfo = new DealerInfo();
							dealerInfo.setDid(jsonObj.getString("id"));
							dealerInfo.setDealerName(jsonObj.getString("name"));
							dealerInfo.setAddress(jsonObj.optString("address"));
							dealerInfo.setPhone(jsonObj.getString("phone"));
							dealerList.add(dealerInfo);
						}
						
					}
				}
				
			}else{
				dealerList = null;
			}

            
		}
		catch(JSONException e){
			e.printStackTrace();
			dealerList = null;
		}catch(Exception e){
			dealerList = null;
		}
		return dealerList;
	}
	
	/**
	 * Lists one dealer's service packages, sending dealerId as pid. Each package must have id,
	 * name, expire_date and series. getString also accepts numbers and stores their text, so a
	 * numeric id 15 becomes "15".
	 */
	public ArrayList<DealerServicePackage> getDealerServicePackageList(String dealerId){
		ArrayList<DealerServicePackage> dealerServicePackageList = new ArrayList<DealerServicePackage>();
		
		try{
			JSONObject jsonObject;
			JSONArray jsonArray;
			String result = null;
			
			StringBuffer param = new StringBuffer("?pid=" + dealerId);

			GlobalHelper.outLog("http://api.autoclient.example/v2/partner/maintains" + param.toString(), 0, TAG);
			
			result = NetUtils.doGET("http://api.autoclient.example/v2/partner/maintains" + param.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("商家服务套餐列表JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
			
			if (!TextUtils.isEmpty(result )) {
				jsonObject = new JSONObject(result);
				
				if(jsonObject.getBoolean("result")){
					jsonArray = jsonObject.getJSONArray("data");
					
					if(jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							DealerServicePackage dealerServicePackage = new DealerServicePackage();
							dealerServicePackage.setPkgId(jsonObj.getString("id"));
							dealerServicePackage.setPkgName(jsonObj.getString("name"));
							dealerServicePackage.setExpireDate(jsonObj.getString("expire_date"));
							dealerServicePackage.setAutoSeriesName(jsonObj.getString("series"));
							dealerServicePackageList.add(dealerServicePackage);
						}
						
					}
				}
				
			}else{
				dealerServicePackageList = null;
			}

            
		}
		catch(JSONException e){
			e.printStackTrace();
			dealerServicePackageList = null;
		}catch(Exception e){
			dealerServicePackageList = null;
		}

		return dealerServicePackageList;
	}
	
	/**
	 * Fills only the note, both prices and the item list; id, name, expiry and series are left
	 * unset. packageId is sent as mid. Items come in two shapes, told apart by a non-null nested
	 * "items" array.
	 */
	public DealerServicePackage getDealerServicePackageDetail(String packageId){
		DealerServicePackage dealerServicePackage = new DealerServicePackage();
		
		try{
			JSONObject jsonObject,jsonObj,itemJsonObj,subItemJsonObj;
			JSONArray itemsJsonArr,subItemJsonArr;
			String result = null;
			
			StringBuffer param = new StringBuffer("?mid=" + packageId);

			GlobalHelper.outLog("http://api.autoclient.example/v2/partner/maintaindetail" + param.toString(), 0, TAG);
			
			result = NetUtils.doGET("http://api.autoclient.example/v2/partner/maintaindetail" + param.toString(), SystemConfig.IS_DEBUG_MODE);
			
			GlobalHelper.outLog("商家服务套餐详情JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
			
			if (!TextUtils.isEmpty(result )) {
				jsonObject = new JSONObject(result);
				
				if(jsonObject.getBoolean("result")){
					jsonObj = jsonObject.getJSONObject("data");
					
					dealerServicePackage.setPkgNote(jsonObj.getString("note"));
					// getDouble also accepts numeric strings, so "199.00" and 199 both parse. A
					// missing or non-numeric price throws, and the method then returns null.
					dealerServicePackage.setSrcPrice(jsonObj.getDouble("price"));
					dealerServicePackage.setDiscountedPrice(jsonObj.getDouble("discount_price"));
					
					itemsJsonArr = jsonObj.getJSONArray("items");
					
					// An empty items array leaves setServicePackageItems uncalled, so the package
					// carries no item list.
					if(itemsJsonArr.length() > 0){
						ArrayList<DealerServicePackageItem> dealerServicePackageItems = new ArrayList<DealerServicePackageItem>();
						
						for (int i = 0; i < itemsJsonArr.length(); i++) {
							DealerServicePackageItem dealerServicePackageItem = new DealerServicePackageItem();
							itemJsonObj = itemsJsonArr.getJSONObject(i);
							dealerServicePackageItem.setItemName(itemJsonObj.getString("name"));
							// A grouped item takes price and discount_price and holds sub-items,
							// each with its own id, man_price and stuff_price; the group itself
							// gets no id. A leaf item instead takes id, man_price and stuff_price
							// and no group prices.
							if(!itemJsonObj.isNull("items")){
								//说明保养套餐还有子项
								dealerServicePackageItem.setSrcPrice(itemJsonObj.getDouble("price"));
								dealerServicePackageItem.setDiscountPrice(itemJsonObj.getDouble("discount_price"));
								
								subItemJsonArr = itemJsonObj.getJSONArray("items");
								ArrayList<DealerServicePackageItem> subItemList = new ArrayList<DealerServicePackageItem>();
								for (int j = 0; j < subItemJsonArr.length(); j++) {
									subItemJsonObj = subItemJsonArr.getJSONObject(j);
									DealerServicePackageItem subItemOfDealerServicePackageItem = new DealerServicePackageItem();
									
									subItemOfDealerServicePackageItem.setItemName(subItemJsonObj.getString("name"));
									subItemOfDealerServicePackageItem.setItemId(subItemJsonObj.getString("id"));
									subItemOfDealerServicePackageItem.setManPrice(subItemJsonObj.getDouble("man_price"));
									subItemOfDealerServicePackageItem.setStuffPrice(subItemJsonObj.getDouble("stuff_price"));
									
									subItemList.add(subItemOfDealerServicePackageItem);
								}
								
								dealerServicePackageItem.setSubItems(subItemList);
							}else{
								//说明保养套餐没有子项
								dealerServicePackageItem.setItemId(itemJsonObj.getString("id"));
								dealerServicePackageItem.setManPrice(itemJsonObj.getDouble("man_price"));
								dealerServicePackageItem.setStuffPrice(itemJsonObj.getDouble("stuff_price"));
							}
							
							dealerServicePackageItems.add(dealerServicePackageItem);
						}
						dealerServicePackage.setServicePackageItems(dealerServicePackageItems);
						
					}
				}
				
			}else{
				dealerServicePackage = null;
			}

            
		}
		catch(JSONException e){
			e.printStackTrace();
			dealerServicePackage = null;
		}catch(Exception e){
			dealerServicePackage = null;
		}
		
		return dealerServicePackage;
	}
	
}

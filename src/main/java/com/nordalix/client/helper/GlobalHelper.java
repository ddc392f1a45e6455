/*
 * Fetches club data from HTTP JSON endpoints and maps it into model objects: member cards and
 * cars, services, promotions, dealer quotes and news, activities, traffic, ads and CMS articles.
 * Most loaders build a query string, call NetUtils.doGET, walk the reply with org.json, and return
 * null or an empty object when the call throws, the body is missing or short, or a required key is
 * absent. Several methods share static state in BusinessInfo and cache raw JSON through
 * SystemConfig, so loadMemberInfo reads the card list that loadUserCardList stored. Helpers cover
 * connectivity, toasts, debug-gated logging, bitmap saving and device registration.
 */
package com.nordalix.client.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.ActiveDealer;
import com.nordalix.client.model.ActiveFavInfo;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.ActiveJoinInfo;
import com.nordalix.client.model.Advertis;
import com.nordalix.client.model.ClearCarPoint;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.FourSModelQuote;
import com.nordalix.client.model.FourSNews;
import com.nordalix.client.model.FourSNewsDate;
import com.nordalix.client.model.GoodsInfo;
import com.nordalix.client.model.GroupSalesInfo;
import com.nordalix.client.model.MemberCarInfo;
import com.nordalix.client.model.MemberCardInfo;
import com.nordalix.client.model.MemberInfo;
import com.nordalix.client.model.MemberService;
import com.nordalix.client.model.MessageBox;
import com.nordalix.client.model.ModelQuote;
import com.nordalix.client.model.NetworkState;
import com.nordalix.client.model.NewsDetail;
import com.nordalix.client.model.NewsInfo;
import com.nordalix.client.model.NewsPic;
import com.nordalix.client.model.OrderService;
import com.nordalix.client.model.PushMessage;
import com.nordalix.client.model.SalesInfo;
import com.nordalix.client.model.SalesInfoList;
import com.nordalix.client.model.ServerResult;
import com.nordalix.client.model.Service;
import com.nordalix.client.model.ServiceCard;
import com.nordalix.client.model.ServiceDealer;
import com.nordalix.client.model.ServiceOrder;
import com.nordalix.client.model.ShopRecord;
import com.nordalix.client.model.TrafficState;
import com.nordalix.client.model.TrafficStateItem;
import com.nordalix.client.model.TravelInfo;
import com.nordalix.client.utils.JsonUtil;
import com.nordalix.client.utils.NetUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods, so it is used without instances. Each loader calls NetUtils synchronously
 * and returns after the whole reply is parsed. A JSONException thrown anywhere inside a loader's
 * parse block usually discards everything parsed so far; loadUserJoinedActiveList,
 * loadUserFavActiveList, loadTrafficStateList and the activity loaders instead keep the partial
 * result.
 */
public class GlobalHelper {
	
	/**
	 * Log tag built from the fully qualified class name. The member, favourite, car and device
	 * methods log with it, while the list loaders pass the simple or canonical class name instead.
	 */
	static final String Tag = GlobalHelper.class.getName();

	/**
	 * Rebuilds the logged-in member from stored member JSON and publishes it as
	 * BusinessInfo.memberInfo. Cards come from the cached card-list JSON when SystemConfig holds
	 * one, otherwise from the "cards" array inside the member JSON. Cars go straight into
	 * BusinessInfo.carMap. isLogined calls this when the member object is missing.
	 */
	public static void loadMemberInfo(Context icontext, String memberJson){
		// A null or empty string skips all parsing and only logs, so BusinessInfo.memberInfo keeps
		// whatever value it already had.
		if(!TextUtils.isEmpty(memberJson)){
			try{
				MemberInfo mi = new MemberInfo();
				JSONObject json = new JSONObject(memberJson);
				// "profile" is required. If it is missing, getJSONObject throws, the catch below
				// swallows it, and no member is published.
				JSONObject pJson = json.getJSONObject("profile");
				outLog("本地已登录会员姓名:" + pJson.getString("name"), 1, Tag);
				// Each optional profile field uses the same pattern: a missing key or JSON null
				// becomes an empty string instead of throwing, so a sparse profile still loads.
				mi.setAddress(pJson.isNull("address")? "" :  pJson.getString("address"));
				mi.setArea(pJson.isNull("area")? "" :  pJson.getString("area"));
				mi.setBirghtday(pJson.isNull("birthday")? "" :  pJson.getString("birthday"));
				// The member id is read from the top-level object, not from the profile, and is
				// required. Without "_id" the whole load is abandoned.
				mi.setId(json.getString("_id"));
				mi.setCid(pJson.isNull("cid")? "" :  pJson.getString("cid"));
				mi.setName(pJson.isNull("name")? "" :  pJson.getString("name"));
				mi.setCity(pJson.isNull("city")? "" :  pJson.getString("city"));
				mi.setPhoneOne(pJson.isNull("phone_one")? "" :  pJson.getString("phone_one"));
				mi.setPhoneTwo(pJson.isNull("phone_two")? "" :  pJson.getString("phone_two"));
				mi.setPhoneThree(pJson.isNull("phone_three")? "" :  pJson.getString("phone_three"));
				mi.setSex(pJson.isNull("sex")? "" :  pJson.getString("sex"));
				mi.setQq(pJson.isNull("qq")? "" :  pJson.getString("qq"));
				mi.setNickName(pJson.isNull("nickname")? "" :  pJson.getString("nickname"));
				mi.setDriverYearCheckDate(pJson.isNull("driving_lic_date")? "" :  pJson.getString("driving_lic_date"));
				// The cached card list takes priority over the member JSON's own "cards".
				// loadUserCardList refreshes that cache, so cards fetched after login replace the
				// ones embedded at login time.
				String memberCardInfoJson = SystemConfig.getMemberCardInfoJson(icontext);
				if(!TextUtils.isEmpty(memberCardInfoJson)){
					JSONObject cardJson = new JSONObject(memberCardInfoJson);
					// Once a cache string exists, its "cds" array is required. A cache without it
					// throws, and the member is not published at all, even though the fallback
					// branch is not tried.
					JSONArray cdsArr = cardJson.getJSONArray("cds");
					if(cdsArr.length() > 0){
						// Cards are keyed by category, so two cards of the same category keep only
						// the later one. For example, two entries with category "gold" leave the
						// second in the map.
						HashMap<String, MemberCardInfo> memCardInfo = new HashMap<String, MemberCardInfo>();
						JSONObject tmpJson = new JSONObject();
						for(int i = 0; i < cdsArr.length(); i++){
							tmpJson = cdsArr.getJSONObject(i);
							MemberCardInfo mci = new MemberCardInfo();
							mci.setCardSellChannel(tmpJson.getString("card_sell_channel"));
							mci.setCardCategory(tmpJson.getString("card_category"));
							mci.setCardName(tmpJson.getString("card"));
							mci.setCardNo(tmpJson.getString("vip_card_no"));
							mci.setExpireDate(tmpJson.getString("expire_date"));
							mci.setAddDate(tmpJson.getString("add_date"));
							mci.setActiveDate(tmpJson.getString("actived_date"));
							// "payment_state" wins over "payment_status". When both are absent,
							// setPay is never called and the card keeps the model's default.
							if(!tmpJson.isNull("payment_state")){
								mci.setPay(tmpJson.getInt("payment_state") == 1);
							}else if(!tmpJson.isNull("payment_status")){
								mci.setPay(tmpJson.getInt("payment_status") == 1);
							}
							// orderid, type and balance are optional here and set only when
							// present. The unguarded getString calls around them make those keys
							// required for every card.
							if(!tmpJson.isNull("orderid"))
							mci.setOrderNo(tmpJson.getString("orderid"));
							if(!tmpJson.isNull("type"))
							mci.setCardType(tmpJson.getInt("type"));
							if(!tmpJson.isNull("balance"))
							mci.setBalance(tmpJson.getDouble("balance"));
							// In this cache branch oil_card_no is required. The member-JSON branch
							// below never reads it.
							mci.setOilCardNo(tmpJson.getString("oil_card_no"));
							mci.setDiscount(tmpJson.getString("discount"));
							mci.setLevel(tmpJson.getString("level"));
							mci.setPrice(tmpJson.getString("price"));
							if(!tmpJson.isNull("price_desc"))
							mci.setPayDesc(tmpJson.getString("price_desc"));
							memCardInfo.put(mci.getCardCategory(), mci);
						}
						mi.setCards(memCardInfo);
					}
				}else{
					// Fallback when no card cache is stored. The member JSON may have no "cards"
					// at all, in which case the member is published without a card map.
					if(!json.isNull("cards")){
						JSONArray cardsArr = json.getJSONArray("cards");
						if(cardsArr.length() > 0){
							JSONObject cardsSubArr = new JSONObject();
							HashMap<String, MemberCardInfo> memCardInfo = new HashMap<String, MemberCardInfo>();
							for(int i = 0; i < cardsArr.length(); i++){
								MemberCardInfo mci = new MemberCardInfo();
								cardsSubArr = cardsArr.getJSONObject(i);
								mci.setActiveDate(cardsSubArr.getString("actived_date"));
								mci.setAddDate(cardsSubArr.getString("add_date"));
								mci.setCardCategory(cardsSubArr.getString("card_category"));
								mci.setCardName(cardsSubArr.getString("card"));
								mci.setCardNo(cardsSubArr.getString("vip_card_no"));
								mci.setCardSellChannel(cardsSubArr.getString("card_sell_channel"));
								mci.setDiscount(cardsSubArr.getString("discount"));
								if(!cardsSubArr.isNull("payment_state")){
									mci.setPay(cardsSubArr.getInt("payment_state") == 1);
								}else if(!cardsSubArr.isNull("payment_status")){
									mci.setPay(cardsSubArr.getInt("payment_status") == 1);
								}
								if(!cardsSubArr.isNull("orderid"))
								mci.setOrderNo(cardsSubArr.getString("orderid"));
								if(!cardsSubArr.isNull("type"))
								mci.setCardType(cardsSubArr.getInt("type"));
								if(!cardsSubArr.isNull("balance"))
								mci.setBalance(cardsSubArr.getDouble("balance"));
								mci.setExpireDate(cardsSubArr.getString("expire_date"));
								mci.setLevel(cardsSubArr.getString("level"));
								mci.setPrice(cardsSubArr.getString("price"));
								if(!cardsSubArr.isNull("price_desc"))
								mci.setPayDesc(cardsSubArr.getString("price_desc"));
								memCardInfo.put(mci.getCardCategory(), mci);
							}
							mi.setCards(memCardInfo);
						}
					}
				}
				// Cars are optional. Every listed car must carry all fifteen keys read below, or
				// the whole member load fails.
				if(!json.isNull("cars")){
					JSONArray carsArr = json.getJSONArray("cars");
					if(carsArr.length() > 0){
						System.out.println("加载用户车辆信息！");
						for(int i = 0; i < carsArr.length(); i++){
							JSONObject carsSubArr = carsArr.getJSONObject(i);
							MemberCarInfo mci = new MemberCarInfo();
							mci.setInsurer(carsSubArr.getString("insurer"));
							mci.setInsureExpireDate(carsSubArr.getString("insure_expire_date"));
							mci.setBuyDate(carsSubArr.getString("buy_date"));
							mci.setFrameNo(carsSubArr.getString("car_ident_code"));
							mci.setCarColor(carsSubArr.getString("car_color"));
							mci.setCarModel(carsSubArr.getString("car_model"));
							mci.setPlateNo(carsSubArr.getString("car_plate_number"));
							mci.setMileage(carsSubArr.getString("mileage"));
							mci.setAutoBrandId(carsSubArr.getString("car_brand_id"));
							mci.setAutoBrandName(carsSubArr.getString("car_brand"));
							mci.setAutoSeriesId(carsSubArr.getString("car_series_id"));
							mci.setAutoSeriesName(carsSubArr.getString("car_series"));
							mci.setImage(carsSubArr.getString("image"));
							mci.setFours_id(carsSubArr.getString("dealer_id"));
							mci.setFours_name(carsSubArr.getString("dealer"));
							// Cars are keyed by plate number. The map is not cleared first, so
							// cars from earlier loads stay, and a repeated plate overwrites the
							// older entry. delUserCar later removes entries by the same key.
							BusinessInfo.carMap.put(mci.getPlateNo(), mci);
						}
					}
				}
				// Published last, so a parse failure at any earlier step leaves the previous
				// member in place. Cars already put into carMap before the failure remain there.
				BusinessInfo.memberInfo = mi;
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else{
			outLog("本地没有会员登录信息", 1, Tag);
		}
	}

	
	/**
	 * Lists the cards a channel partner sells. The method returns null when the request throws,
	 * when the reply is null or at most two characters, or when parsing fails. It returns an empty
	 * list when "cards" is empty. No "result" flag is checked.
	 */
	public static ArrayList<ServiceCard> loadChannelCardList(String cid){
		ArrayList<ServiceCard> serviceCards = new ArrayList<ServiceCard>();
		String jsonString = null;
		try{
			StringBuffer params = new StringBuffer("?id=" + cid);
			outLog("http://api.autoclub.example/partner/cards" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonString = NetUtils.doGET("http://api.autoclub.example/partner/cards" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("渠道商会员卡JSON数据:" + jsonString, 0, GlobalHelper.class.getSimpleName());
		// The length test rejects bodies such as "{}" or "[]" (two characters) before parsing,
		// treating them like no data.
		if(jsonString != null && jsonString.length() > 2){
			try{
				JSONObject json = new JSONObject(jsonString);
				JSONArray cardJsonArr = json.getJSONArray("cards");
				if(cardJsonArr.length() > 0){
					JSONObject tmpJSON = new JSONObject();
					for(int i = 0; i < cardJsonArr.length(); i++){
						tmpJSON = cardJsonArr.getJSONObject(i);
						ServiceCard scard = new ServiceCard();
						scard.setId(tmpJSON.getString("id"));
						scard.setName(tmpJSON.getString("name"));
						// A null price becomes "0" so callers always get a numeric-looking string.
						// The id and name keys are required.
						scard.setPrice(tmpJSON.isNull("price")? "0" : tmpJSON.getString("price"));
						serviceCards.add(scard);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				serviceCards = null;
			}
		}else{
			serviceCards = null;
		}
		return serviceCards;
	}
	
	/**
	 * Loads a city's service tree, card list and a card-by-service availability table into one
	 * MemberService. The method returns null on network error, a short body or a parse error. When
	 * "result" is false it returns a MemberService with no lists set.
	 */
	public static MemberService loadMemberService(String city){
		MemberService memberService = new MemberService();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?c=" + city);
			outLog("http://api.autoclub.example/service/relation" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonData = NetUtils.doGET("http://api.autoclub.example/service/relation" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("会员服务JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				JSONObject json = new JSONObject(jsonData);
				Boolean result = json.getBoolean("result");
				if(result){
					
					// "services", "cards" and "data" are all required once result is true. Any one
					// missing throws and turns the whole result into null.
					JSONArray servJsonArr = json.getJSONArray("services");
					if(servJsonArr.length() > 0){
						ArrayList<Service> serviceList = new ArrayList<Service>();
						for(int i = 0; i < servJsonArr.length(); i++){
							JSONObject  servJsonObj = servJsonArr.getJSONObject(i);
							Service service = new Service();
							service.setName(servJsonObj.getString("name"));
							// Sub-items are optional per service. Only the name is read for each
							// sub-item.
							if(!servJsonObj.isNull("items")){
								JSONArray servSubJsonArr = servJsonObj.getJSONArray("items");
								if(servSubJsonArr.length() > 0){
									ArrayList<Service> subServiceList = new ArrayList<Service>();
									for(int j = 0; j < servSubJsonArr.length(); j++){
										JSONObject serviceSubJsonObj = servSubJsonArr.getJSONObject(j);
										Service ssubService = new Service();
										ssubService.setName(serviceSubJsonObj.getString("name"));
										subServiceList.add(ssubService);
									}
									service.setServiceChildItem(subServiceList);
								}
							}
							serviceList.add(service);
						}
						memberService.setServiceList(serviceList);
					}
					JSONArray cardJsonArr = json.getJSONArray("cards");
					if(cardJsonArr.length() > 0){
						ArrayList<ServiceCard> cardList = new ArrayList<ServiceCard>();
						for(int i = 0; i < cardJsonArr.length(); i++){
							JSONObject cardJsonObj = cardJsonArr.getJSONObject(i);
							ServiceCard card = new ServiceCard();
							card.setId(cardJsonObj.getString("id"));
							card.setName(cardJsonObj.getString("name"));
							card.setPrice(cardJsonObj.getString("price"));
							cardList.add(card);
						}
						memberService.setCardList(cardList);
					}
					// Each row of "data" is one service's availability across the cards, and each
					// row array is sized to the card count. For example, with 3 cards a row
					// ["1","0","1"] fills slots 0 to 2. A shorter row leaves trailing nulls. A
					// longer row throws ArrayIndexOutOfBoundsException, which the JSONException
					// catch does not handle.
					JSONArray dataArr = json.getJSONArray("data");
					if(dataArr.length() > 0){
						ArrayList<String[]> cardServiceRelationArr = new ArrayList<String[]>();
						for(int i = 0; i < dataArr.length(); i++){
							JSONArray cardServiceArr = dataArr.getJSONArray(i);
							String[] cardServiceState = new String[cardJsonArr.length()];
							for(int j = 0; j < cardServiceArr.length(); j++){
								cardServiceState[j] = cardServiceArr.getString(j);
							}
							cardServiceRelationArr.add(cardServiceState);
						}
						memberService.setCardServiceRelation(cardServiceRelationArr);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				memberService = null;
			}
		}else{
			memberService = null;
		}
		return memberService;
	}
	
	/**
	 * Second-generation service and card lookup. It can narrow the lookup by user and card number,
	 * and it records which card the server marks as current. Null and failure behave as in
	 * loadMemberService.
	 */
	public static MemberService loadMemberServiceTwo(String city, String uid, String cardNo, boolean isForce){
		MemberService memberService = new MemberService();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?c=" + city);
			// uid and cardNo are added only when non-empty. A null city is still appended as the
			// text "null".
			if(uid != null && uid.length() > 0){
				params.append("&&u=" + uid);
			}
			if(cardNo != null && cardNo.length() > 0){
				params.append("&&no=" + cardNo);
			}
			// When isForce is false the query carries f=true. When isForce is true the flag is
			// left out.
			if(!isForce){
				params.append("&&f=true");
			}
			outLog("http://api.autoclub.example/v2/card/all" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/card/all" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("会员服务JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				JSONObject json = new JSONObject(jsonData);
				Boolean result = json.getBoolean("result");
				if(result){
					// Here the card array ("crds") is optional, while "servs" and "current" are
					// required. A reply lacking "current" throws after the lists are built, and
					// the method then returns null.
					if(!json.isNull("crds")){
						JSONArray cardJsonArr = json.getJSONArray("crds");
						if(cardJsonArr.length() > 0){
							ArrayList<ServiceCard> cardList = new ArrayList<ServiceCard>();
							for(int i = 0; i < cardJsonArr.length(); i++){
								JSONObject cardJsonObj = cardJsonArr.getJSONObject(i);
								ServiceCard card = new ServiceCard();
								card.setId(cardJsonObj.getString("id"));
								card.setName(cardJsonObj.getString("name"));
								card.setPrice(cardJsonObj.getString("price"));
								card.setPriceDesc(cardJsonObj.getString("price_desc"));
								cardList.add(card);
							}
							memberService.setCardList(cardList);
						}
					}
					
					JSONArray servJsonArr = json.getJSONArray("servs");
					if(servJsonArr.length() > 0){
						ArrayList<Service> serviceList = new ArrayList<Service>();
						for(int i = 0; i < servJsonArr.length(); i++){
							JSONObject  servJsonObj = servJsonArr.getJSONObject(i);
							Service service = new Service();
							service.setId(servJsonObj.getString("id"));
							service.setName(servJsonObj.getString("name"));
							service.setDesc(servJsonObj.getString("desc"));
							service.setStep(servJsonObj.getString("step"));
							if(!servJsonObj.isNull("items")){
								JSONArray servSubJsonArr = servJsonObj.getJSONArray("items");
								if(servSubJsonArr.length() > 0){
									ArrayList<Service> subServiceList = new ArrayList<Service>();
									for(int j = 0; j < servSubJsonArr.length(); j++){
										JSONObject serviceSubJsonObj = servSubJsonArr.getJSONObject(j);
										Service ssubService = new Service();
										ssubService.setId(serviceSubJsonObj.getString("id"));
										ssubService.setName(serviceSubJsonObj.getString("name"));
										ssubService.setDesc(serviceSubJsonObj.getString("desc"));
										ssubService.setUnit(serviceSubJsonObj.getString("unit"));
										ssubService.setPrice(serviceSubJsonObj.getString("price"));
										// "reserveable" must be a JSON boolean or a string
										// true/false. Anything else throws and voids the whole
										// result.
										ssubService.setReserveable(serviceSubJsonObj.getBoolean("reserveable"));
										subServiceList.add(ssubService);
									}
									service.setServiceChildItem(subServiceList);
								}
							}
							serviceList.add(service);
						}
						memberService.setServiceList(serviceList);
					}
					String currentCardId = json.getString("current");
					memberService.setCurrentCardID(currentCardId);
				}
			}catch(JSONException e){
				e.printStackTrace();
				memberService = null;
			}
		}else{
			memberService = null;
		}
		return memberService;
	}
	
	
	/**
	 * Fetches the user's cards, caches the raw reply in SystemConfig and, if a member is logged
	 * in, replaces that member's category-keyed card map. When the reply is null or at most two
	 * characters, the cached copy is parsed instead. A thrown request returns null at once without
	 * trying the cache.
	 */
	public static ArrayList<MemberCardInfo> loadUserCardList(Context icontext, String userID){
		ArrayList<MemberCardInfo> memberCrds = new ArrayList<MemberCardInfo>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?uid=" + userID);
			jsonData = NetUtils.doGET("http://api.autoclub.example/user/cards" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("用户卡列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				Boolean result = false;
				JSONObject json = new JSONObject(jsonData);
				result = json.getBoolean("result");
				// A reply with result false yields an empty list and leaves both the cache and the
				// member's cards untouched.
				if(result){
					// The raw reply is cached before parsing, so it is stored even when a card
					// below fails to parse. loadMemberInfo and the fallback branch then read this
					// string.
					SystemConfig.setMemberCardInfoJson(icontext, jsonData);
					JSONArray jsonCardArr = json.getJSONArray("cds");
					if(jsonCardArr.length() > 0){
						HashMap<String, MemberCardInfo> bestNestCardInfo = new HashMap<String, MemberCardInfo>();
						for(int i = 0; i < jsonCardArr.length(); i++){
							JSONObject tmpJson = jsonCardArr.getJSONObject(i);
							MemberCardInfo memberCard = new MemberCardInfo();
							memberCard.setCardSellChannel(tmpJson.getString("card_sell_channel"));
							memberCard.setCardCategory(tmpJson.getString("card_category"));
							memberCard.setCardName(tmpJson.getString("card"));
							memberCard.setCardNo(tmpJson.getString("vip_card_no"));
							memberCard.setExpireDate(tmpJson.getString("expire_date"));
							memberCard.setAddDate(tmpJson.getString("add_date"));
							memberCard.setActiveDate(tmpJson.getString("actived_date"));
							memberCard.setOilCardNo(tmpJson.getString("oil_card_no"));
							if(!tmpJson.isNull("payment_state")){
								memberCard.setPay(tmpJson.getInt("payment_state") == 1);
							}else if(!tmpJson.isNull("payment_status")){
								memberCard.setPay(tmpJson.getInt("payment_status") == 1);
							}
							if(!tmpJson.isNull("orderid"))
							memberCard.setOrderNo(tmpJson.getString("orderid"));
							if(!tmpJson.isNull("type"))
							memberCard.setCardType(tmpJson.getInt("type"));
							if(!tmpJson.isNull("balance"))
							memberCard.setBalance(tmpJson.getDouble("balance"));
							memberCard.setDiscount(tmpJson.getString("discount"));
							memberCard.setLevel(tmpJson.getString("level"));
							memberCard.setPrice(tmpJson.getString("price"));
							// price_desc is required here, although loadMemberInfo treats it as
							// optional. One card without it makes this method return null.
							memberCard.setPayDesc(tmpJson.getString("price_desc"));
							memberCrds.add(memberCard);
							bestNestCardInfo.put(memberCard.getCardCategory(), memberCard);
						}
						// Only when a member exists. Before login, the parsed cards reach callers
						// only through the returned list.
						if(BusinessInfo.memberInfo != null){
							BusinessInfo.memberInfo.setCards(bestNestCardInfo);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				memberCrds = null;
			}
		}else{
			// fall back to the locally cached card list
			String memberCardInfoJson = SystemConfig.getMemberCardInfoJson(icontext);
			// The cached copy is parsed into the returned list only. BusinessInfo.memberInfo's
			// card map is not updated on this path. With no cache stored, the result is null.
			if(memberCardInfoJson != null){
				try{
					JSONObject cardJson = new JSONObject(memberCardInfoJson);
					JSONArray cdsArr = cardJson.getJSONArray("cds");
					if(cdsArr.length() > 0){
						JSONObject tmpJson = new JSONObject();
						for(int i = 0; i < cdsArr.length(); i++){
							tmpJson = cdsArr.getJSONObject(i);
							MemberCardInfo mci = new MemberCardInfo();
							mci.setCardSellChannel(tmpJson.getString("card_sell_channel"));
							mci.setCardCategory(tmpJson.getString("card_category"));
							mci.setCardName(tmpJson.getString("card"));
							mci.setCardNo(tmpJson.getString("vip_card_no"));
							mci.setExpireDate(tmpJson.getString("expire_date"));
							mci.setAddDate(tmpJson.getString("add_date"));
							if(!tmpJson.isNull("payment_state")){
								mci.setPay(tmpJson.getInt("payment_state") == 1);
							}else if(!tmpJson.isNull("payment_status")){
								mci.setPay(tmpJson.getInt("payment_status") == 1);
							}
							if(!tmpJson.isNull("orderid"))
							mci.setOrderNo(tmpJson.getString("orderid"));
							if(!tmpJson.isNull("type"))
							mci.setCardType(tmpJson.getInt("type"));
							if(!tmpJson.isNull("balance"))
							mci.setBalance(tmpJson.getDouble("balance"));
							mci.setActiveDate(tmpJson.getString("actived_date"));
							mci.setOilCardNo(tmpJson.getString("oil_card_no"));
							mci.setDiscount(tmpJson.getString("discount"));
							mci.setLevel(tmpJson.getString("level"));
							mci.setPrice(tmpJson.getString("price"));
							mci.setPayDesc(tmpJson.getString("price_desc"));
							memberCrds.add(mci);
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
					memberCrds = null;
				}
			}else{
				memberCrds = null;
			}
		}
		return memberCrds;
	}
	
	/**
	 * Fetches the user's cars and also registers each one in BusinessInfo.carMap by plate. The
	 * method returns null on a thrown request or a parse error. It returns an empty list for a
	 * short reply or result false, unlike loadUserCardList, which falls back to its cache.
	 */
	public static ArrayList<MemberCarInfo> loadUserCarsList(Context icontext, String userID){
		ArrayList<MemberCarInfo> memberCars = new ArrayList<MemberCarInfo>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?uid=" + userID);
			outLog("http://api.autoclub.example/v2/car/list" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/car/list" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("用户车辆列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				Boolean result = false;
				JSONObject json = new JSONObject(jsonData);
				result = json.getBoolean("result");
				if(result){
					JSONArray jsonCarArr = json.getJSONArray("cars");
					if(jsonCarArr.length() > 0){
						for(int i = 0; i < jsonCarArr.length(); i++){
							JSONObject tmpJson = jsonCarArr.getJSONObject(i);
							MemberCarInfo membercar = new MemberCarInfo();
							membercar.setInsurer(tmpJson.getString("insurer"));
							membercar.setInsureExpireDate(tmpJson.getString("insure_expire_date"));
							membercar.setBuyDate(tmpJson.getString("buy_date"));
							membercar.setFrameNo(tmpJson.getString("car_ident_code"));
							membercar.setCarColor(tmpJson.getString("car_color"));
							membercar.setCarModel(tmpJson.getString("car_model"));
							membercar.setPlateNo(tmpJson.getString("car_plate_number"));
							membercar.setMileage(tmpJson.getString("mileage"));
							membercar.setAutoBrandId(tmpJson.getString("car_brand_id"));
							membercar.setAutoBrandName(tmpJson.getString("car_brand"));
							membercar.setAutoSeriesId(tmpJson.getString("car_series_id"));
							membercar.setAutoSeriesName(tmpJson.getString("car_series"));
							membercar.setImage(tmpJson.getString("image"));
							membercar.setFours_id(tmpJson.getString("dealer_id"));
							membercar.setFours_name(tmpJson.getString("dealer"));
							memberCars.add(membercar);
							// The shared map is updated inside the loop, so a parse failure on a
							// later car still leaves the earlier cars registered while the method
							// returns null.
							BusinessInfo.carMap.put(membercar.getPlateNo(), membercar);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				memberCars = null;
			}
		}
		return memberCars;
	}
	
	//自驾游活动
	
	public static ArrayList<TravelInfo> loadUserRecentTravelList(String userID){
		// Lists the user's recent travel notes as id and title pairs from "record". The method
		// returns null only when the request throws or parsing fails. A short reply or result
		// false gives an empty list.
		ArrayList<TravelInfo> userTravels = new ArrayList<TravelInfo>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?uid=" + userID);
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/travelnote/recent" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("用户最近游记列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				Boolean result = false;
				JSONObject json = new JSONObject(jsonData);
				result = json.getBoolean("result");
				if(result){
					JSONArray jsonTravelsArr = json.getJSONArray("record");
					if(jsonTravelsArr.length() > 0){
						JSONObject tmpJson = new JSONObject();
						for(int i = 0; i < jsonTravelsArr.length(); i++){
							tmpJson = jsonTravelsArr.getJSONObject(i);
							TravelInfo travel = new TravelInfo();
							travel.setTravelID(tmpJson.getString("id"));
							travel.setTravelName(tmpJson.getString("title"));
							userTravels.add(travel);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				userTravels = null;
			}
		}
		return userTravels;
	}
	
	/**
	 * Same shape as the travel-note loader, but for a city's official road-trip activities, mapped
	 * to ActiveInfo with only id and name filled.
	 */
	public static ArrayList<ActiveInfo> loadRecentDriverTravelList(String cid){
		ArrayList<ActiveInfo> iactives = new ArrayList<ActiveInfo>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?cid=");
			params.append(cid);
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/activity/travel" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("官方最近自驾游活动列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				Boolean result = false;
				JSONObject json = new JSONObject(jsonData);
				result = json.getBoolean("result");
				if(result){
					JSONArray jsonTravelsArr = json.getJSONArray("record");
					if(jsonTravelsArr.length() > 0){
						JSONObject tmpJson = new JSONObject();
						for(int i = 0; i < jsonTravelsArr.length(); i++){
							tmpJson = jsonTravelsArr.getJSONObject(i);
							ActiveInfo active = new ActiveInfo();
							active.setActiveID(tmpJson.getString("id"));
							active.setName(tmpJson.getString("title"));
							iactives.add(active);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				iactives = null;
			}
		}
		return iactives;
	}
	
	/**
	 * Lists dealers for a brand near a city, using id, name, phone and address, all required. An
	 * empty or short reply gives an empty list; a parse error gives null.
	 */
	public static ArrayList<DealerInfo> loadDealerList(String brandID, String cen){
		ArrayList<DealerInfo> dealerInfos = new ArrayList<DealerInfo>();
		String jsonData = null;
		try{
			// brandID and cen are appended without URL encoding, so they must already be
			// query-safe.
			StringBuffer params = new StringBuffer("?brand=" + brandID + "&cen=" + cen);
			jsonData = NetUtils.doGET("http://api.autoclub.example/dealer/list" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("根据汽车品牌ID取得商家列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				Boolean result = false;
				JSONObject json = new JSONObject(jsonData);
				result = json.getBoolean("result");
				if(result){
					JSONArray jsonDealers = json.getJSONArray("dealers");
					if(jsonDealers.length() > 0){
						for(int i = 0; i < jsonDealers.length(); i++){
							JSONObject jsonDealer = jsonDealers.getJSONObject(i);
							DealerInfo dealer = new DealerInfo();
							dealer.setDid(jsonDealer.getString("id"));
							dealer.setDealerName(jsonDealer.getString("name"));
							dealer.setPhone(jsonDealer.getString("phone"));
							dealer.setAddress(jsonDealer.getString("address"));
							dealerInfos.add(dealer);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				dealerInfos = null;
			}
		}
		return dealerInfos;
	}
	
	/**
	 * Lists the services attached to one channel card with their priced sub-items. There is no
	 * "result" flag. A short reply or a parse error gives null.
	 */
	public static ArrayList<Service> loadChannelCardServiceList(String cardID){
		ArrayList<Service> services = new ArrayList<Service>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?id=" + cardID);
			outLog("http://api.autoclub.example/partner/cardservice" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonData = NetUtils.doGET("http://api.autoclub.example/partner/cardservice" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("渠道商会员卡服务JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				JSONObject jsonObj = new JSONObject(jsonData);
				JSONArray jsonItemArr = jsonObj.getJSONArray("servs");
				JSONArray servSubJsonArr = new JSONArray();
				if(jsonItemArr.length() > 0){
					for(int i = 0; i < jsonItemArr.length(); i++){
						JSONObject jsonItem = jsonItemArr.getJSONObject(i);
						Service service = new Service();
						service.setName(jsonItem.getString("name"));
						service.setDesc(jsonItem.getString("desc"));
						service.setStep(jsonItem.getString("step"));
						// Unlike loadMemberService, "items" is required for every service here. A
						// service without it throws and the whole list becomes null.
						servSubJsonArr = jsonItem.getJSONArray("items");
						if(servSubJsonArr.length() > 0){
							ArrayList<Service> subServiceList = new ArrayList<Service>();
							for(int j = 0; j < servSubJsonArr.length(); j++){
								JSONObject serviceSubJsonObj = servSubJsonArr.getJSONObject(j);
								Service ssubService = new Service();
								ssubService.setName(serviceSubJsonObj.getString("name"));
								ssubService.setDesc(serviceSubJsonObj.getString("desc"));
								ssubService.setPrice(serviceSubJsonObj.getString("price"));
								subServiceList.add(ssubService);
								// The same list object is set again on each inner pass, so after
								// the loop the service holds all of its sub-items.
								service.setServiceChildItem(subServiceList);
							}
						}
						services.add(service);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				services = null;
			}
		}else {
			services = null;
		}
		return services;
	}
	
	/**
	 * Lists the providers, and each provider's stores, that offer a service in a city. The method
	 * returns null on a thrown request, a short reply, result false or a parse error.
	 */
	public static ArrayList<ServiceDealer> loadServiceDealerList(String city, String serviceName, String serviceID){
		ArrayList<ServiceDealer> dealers = new ArrayList<ServiceDealer>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?c=" + city);
			// Only the service name is URL-encoded. The one-argument URLEncoder.encode uses the
			// platform default charset.
			params.append("&&s=").append(URLEncoder.encode(serviceName));
			params.append("&&i=").append(serviceID);
			outLog("http://api.autoclub.example/v2/service/vendor" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/service/vendor" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("服务项目提供商列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				JSONObject json = new JSONObject(jsonData);
				Boolean result = json.getBoolean("result");
				if(result){
					JSONArray dealerJSONArr = json.getJSONArray("parts");
					JSONArray dealerStoreJSONArr = new JSONArray();
					if(dealerJSONArr.length() > 0){
						JSONObject dealerJSONObj = new JSONObject();
						JSONObject dealerStoreJSONObj = new JSONObject();
						for(int i = 0; i < dealerJSONArr.length(); i++){
							dealerJSONObj = dealerJSONArr.getJSONObject(i);
							ServiceDealer sd = new ServiceDealer();
							sd.setId(dealerJSONObj.getString("id"));
							sd.setName(dealerJSONObj.getString("name"));
							sd.setAddress(dealerJSONObj.getString("address"));
							// paymentable and stores are required for each provider. A provider
							// with an empty stores array keeps no store list.
							sd.setPayment(dealerJSONObj.getBoolean("paymentable"));
							dealerStoreJSONArr = dealerJSONObj.getJSONArray("stores");
							if(dealerStoreJSONArr.length() > 0){
								ArrayList<ServiceDealer> storeDealers = new ArrayList<ServiceDealer>();
								for(int j = 0; j < dealerStoreJSONArr.length(); j++){
									dealerStoreJSONObj = dealerStoreJSONArr.getJSONObject(j);
									ServiceDealer ssubdealer = new ServiceDealer();
									ssubdealer.setId(dealerStoreJSONObj.getString("id"));
									ssubdealer.setName(dealerStoreJSONObj.getString("name"));
									ssubdealer.setAddress(dealerStoreJSONObj.getString("address"));
									storeDealers.add(ssubdealer);
								}
								sd.setStores(storeDealers);
							}
							dealers.add(sd);
						}
					}
				}else{
					dealers = null;
				}
			}catch(JSONException e){
				e.printStackTrace();
				dealers = null;
			}
		}else{
			dealers = null;
		}
		return dealers;
	}
	
	/**
	 * Loads every service in a city with its reservable, priced sub-items, optionally for a user.
	 * A short reply or a parse error gives null.
	 */
	public static ArrayList<Service> loadAllServiceList(String city, String uid){
		ArrayList<Service> services = new ArrayList<Service>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?c=" + city);
			// A null uid drops the user parameter, but an empty string is still sent.
			if(uid != null)
			params.append("&&u=").append(uid);
			outLog("http://api.autoclub.example/v2/service/list" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/service/list" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("所有服务JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				JSONObject jsonObj = new JSONObject(jsonData);
				JSONArray jsonItemArr = jsonObj.getJSONArray("servs");
				JSONArray servSubJsonArr = new JSONArray();
				if(jsonItemArr.length() > 0){
					for(int i = 0; i < jsonItemArr.length(); i++){
						JSONObject jsonItem = jsonItemArr.getJSONObject(i);
						Service service = new Service();
						service.setId(jsonItem.getString("id"));
						service.setName(jsonItem.getString("name"));
						// Descriptions may be null at both levels and become empty strings. id,
						// name, items, reserveable and price are required.
						service.setDesc(jsonItem.isNull("desc")? "" : jsonItem.getString("desc"));
						servSubJsonArr = jsonItem.getJSONArray("items");
						if(servSubJsonArr.length() > 0){
							ArrayList<Service> subServiceList = new ArrayList<Service>();
							for(int j = 0; j < servSubJsonArr.length(); j++){
								JSONObject serviceSubJsonObj = servSubJsonArr.getJSONObject(j);
								Service ssubService = new Service();
								ssubService.setId(serviceSubJsonObj.getString("id"));
								ssubService.setName(serviceSubJsonObj.getString("name"));
								ssubService.setDesc(serviceSubJsonObj.isNull("desc")? "" : serviceSubJsonObj.getString("desc"));
								ssubService.setReserveable(serviceSubJsonObj.getBoolean("reserveable"));
								ssubService.setPrice(serviceSubJsonObj.getString("price"));
								subServiceList.add(ssubService);
								service.setServiceChildItem(subServiceList);
							}
						}
						services.add(service);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				services = null;
			}
		}else {
			services = null;
		}
		return services;
	}
	
	/**
	 * Loads the user's service reservations, each with its service, chosen sub-item, provider,
	 * states and usage records. The method returns null on a thrown request, a short reply, result
	 * false or a parse error.
	 */
	public static ArrayList<ServiceOrder> loadOrderServiceList(String userID){
		ArrayList<ServiceOrder> orders = new ArrayList<ServiceOrder>();
		String jsonData = null;
		try{
			StringBuffer params = new StringBuffer("?u=" + userID);
			outLog("http://api.autoclub.example/v2/user/reserves" + params.toString(), 0, GlobalHelper.class.getSimpleName());
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/user/reserves" + params.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e1){
			return null;
		}
		outLog("会员服务预约订单列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		if(jsonData != null && jsonData.length() > 2){
			try{
				JSONObject json = new JSONObject(jsonData);
				Boolean result = json.getBoolean("result");
				if(result){
					JSONArray orderJSONArr = json.getJSONArray("rds");
					JSONObject orderJSONObj = new JSONObject();
					JSONObject orderServiceJSONObj = new JSONObject();
					JSONObject orderSubServiceJSONObj = new JSONObject();
					JSONObject orderDealerJSONObj = new JSONObject();
					JSONArray shopRecArr = new JSONArray();
					JSONObject shopRecObj = new JSONObject();
					if(orderJSONArr.length() > 0){
						for(int i = 0; i < orderJSONArr.length(); i++){
							orderJSONObj = orderJSONArr.getJSONObject(i);
							ServiceOrder order = new ServiceOrder();
							order.setId(orderJSONObj.getString("id"));
							order.setOrderID(orderJSONObj.getString("od"));
							// "s" holds the service and its "items" is a single object, the
							// reserved sub-item, not an array. The reserve date and price come
							// from that object.
							orderServiceJSONObj = orderJSONObj.getJSONObject("s");
							OrderService service = new OrderService();
							service.setId(orderServiceJSONObj.getString("id"));
							service.setName(orderServiceJSONObj.getString("name"));
							orderSubServiceJSONObj = orderServiceJSONObj.getJSONObject("items");
							OrderService second = new OrderService();
							second.setId(orderSubServiceJSONObj.getString("id"));
							second.setName(orderSubServiceJSONObj.getString("name"));
							second.setOrderDate(orderSubServiceJSONObj.getString("reserve_date"));
							second.setPrice(orderSubServiceJSONObj.getString("price"));
							service.setScendOrderService(second);
							order.setOrderService(service);
							orderDealerJSONObj = orderJSONObj.getJSONObject("p");
							order.setDealerID(orderDealerJSONObj.getString("id"));
							order.setDealerName(orderDealerJSONObj.getString("name"));
							// st, pt and tms must be integers, and cmt and pyb must be booleans,
							// or the whole list is dropped.
							order.setOrderState(orderJSONObj.getInt("st"));
							order.setPayState(orderJSONObj.getInt("pt"));
							order.setComment(orderJSONObj.getBoolean("cmt"));
							order.setAuthCode(orderJSONObj.getString("cpn"));
							order.setUseTimes(orderJSONObj.getInt("tms"));
							order.setPlateNo(orderJSONObj.getString("pn"));
							order.setPayable(orderJSONObj.getBoolean("pyb"));
							// "ros" is required even when empty. Shop records are attached only
							// when it has entries.
							shopRecArr = orderJSONObj.getJSONArray("ros");
							if(shopRecArr.length() > 0){
								ArrayList<ShopRecord> shopRecs = new ArrayList<ShopRecord>();
								for(int j = 0; j < shopRecArr.length(); j++){
									shopRecObj = shopRecArr.getJSONObject(j);
									ShopRecord shop = new ShopRecord();
									shop.setAt(shopRecObj.getString("at"));
									shop.setPartnerid(shopRecObj.getString("id"));
									shop.setPartner(shopRecObj.getString("name"));
									shopRecs.add(shop);
								}
								order.setShopRecords(shopRecs);
							}
							orders.add(order);
						}
					}
				}else {
					orders = null;
				}
			}catch(JSONException e){
				e.printStackTrace();
				orders = null;
			}
		}else {
			orders = null;
		}
		return orders;
	}
	
	/**
	 * Searches car-purchase promotions. The query string is assembled so the first present filter
	 * starts with "?" and later ones with "&". For example, with keyword null, city "21" and
	 * dealerID "7", the query becomes "?cen=21&did=7".
	 */
	public static SalesInfoList getSalesInfoList(String keyword, String city, String dealerID, String saleID, String seriesID){
		
		StringBuffer url_prog = new StringBuffer();
		if(keyword != null && keyword.length() > 0)
			url_prog.append("?key=").append(URLEncoder.encode(keyword));
		if(city != null && (!city.equals(""))){
			if(url_prog.length() > 0){
				url_prog.append("&cen=").append(city);
			}else {
				url_prog.append("?cen=").append(city);
			}
		}
		if(dealerID != null && dealerID.length() > 0){
			if(url_prog.length() > 0){
				url_prog.append("&did=").append(dealerID);
			}else {
				url_prog.append("?did=").append(dealerID);
			}
		}
		if(saleID != null && saleID.length() > 0){
			if(url_prog.length() > 0){
				url_prog.append("&saleid=").append(saleID);
			}else {
				url_prog.append("?saleid=").append(saleID);
			}
		}
		if(seriesID != null && seriesID.length() > 0){
			if(url_prog.length() > 0){
				url_prog.append("&sid=").append(seriesID);
			}else {
				url_prog.append("?sid=").append(seriesID);
			}
		}
		List<SalesInfo> salesInfos = new ArrayList<SalesInfo>();
		SalesInfoList salesInfoList = new SalesInfoList();
		String jsonData = null;
		try{
			jsonData = NetUtils.doGET("http://api.autoclub.example/dealer/promotions" + url_prog.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		outLog("购车促销信息列表JSON数据:" + jsonData, 0, GlobalHelper.class.getCanonicalName());
		// No length check here. An empty "proms" array returns null rather than an empty holder,
		// so callers cannot tell "no promotions" from a failure.
		if(jsonData != null){
			try{
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("proms");
				if(jsonArray.length() > 0){
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						SalesInfo salesInfo = new SalesInfo();
						salesInfo.setId(jsonObj.getString("id"));
						salesInfo.setPrice(jsonObj.isNull("price") ? "" : jsonObj.getString("price"));
						salesInfo.setInfo(jsonObj.getString("info"));
						salesInfo.setEndAt(jsonObj.isNull("end_at") ? "" : jsonObj.getString("end_at"));
						salesInfo.setGift(jsonObj.getString("gift"));
						salesInfo.setPublishedAt(jsonObj.getString("published_at"));
						// Missing brand, series, model and aid ids default to "0". Missing text
						// fields default to "".
						salesInfo.setBrandID(jsonObj.isNull("brand") ? "0" : jsonObj.getString("brand"));
						salesInfo.setBrandName(jsonObj.getString("brand_name"));
						salesInfo.setSeriesName(jsonObj.isNull("series_name") ?  "" : jsonObj.getString("series_name"));
						salesInfo.setSeriesID(jsonObj.isNull("series") ? "0" : jsonObj.getString("series"));
						salesInfo.setModelID(jsonObj.isNull("model") ? "0" : jsonObj.getString("model"));
						salesInfo.setModelName(jsonObj.getString("model_name"));
						salesInfo.setDealerID(jsonObj.getString("dealer_id"));
						salesInfo.setDealerCode(jsonObj.getString("dealer_code"));
						salesInfo.setAddress(jsonObj.isNull("address") ? "" : jsonObj.getString("address"));
						salesInfo.setDealerFullName(jsonObj.getString("full_name"));
						salesInfo.setDealerSimpleName(jsonObj.getString("simple_name"));
						salesInfo.setPhone(jsonObj.isNull("phone") ? "" : jsonObj.getString("phone"));
						salesInfo.setUrl(jsonObj.isNull("url") ? "" : jsonObj.getString("url"));
						salesInfo.setAid(jsonObj.isNull("aid") ? "0" : jsonObj.getString("aid"));
						salesInfo.setCity(jsonObj.isNull("city") ? "" : jsonObj.getString("city"));
						// The logo URL is derived from the brand id, so a promotion without a
						// brand gets the logo address for id "0".
						salesInfo.setBrandLogo("http://autoadmin.autoclub.example/api/getbrandlogo/id/" + salesInfo.getBrandID());
						salesInfos.add(salesInfo);
					}
					salesInfoList.setSalesInfos(salesInfos);
				}else{
					salesInfoList = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				salesInfoList = null;
			}
		}else{
			salesInfoList = null;
		}
		return salesInfoList;
	}
	
	/**
	 * Lists the series a dealer quotes, with integer brand, sub-brand and series ids. The method
	 * returns null on a thrown request, a null reply, result false, an empty "records" array or a
	 * parse error.
	 */
	public static ArrayList<FourSModelQuote> getFourSQuoteSeriesList(String dealerID){
		
		ArrayList<FourSModelQuote> fourSModelQuotes = new ArrayList<FourSModelQuote>();
		String jsonData = null;
		try{
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/partner/quote?id=" + dealerID, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		outLog("4S店车型报价车系列表JSON数据:" + jsonData, 0, GlobalHelper.class.getCanonicalName());
		try{
			if(jsonData != null){
				JSONObject jsonObject = new JSONObject(jsonData);
				Boolean result = jsonObject.getBoolean("result");
				if(result){
					JSONArray jsonArray = jsonObject.getJSONArray("records");
					if(jsonArray.length() > 0){
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							FourSModelQuote fourSModelQuote = new FourSModelQuote();
							fourSModelQuote.setBrandName(jsonObj.getString("bname"));
							fourSModelQuote.setBrandID(jsonObj.getInt("bid"));
							fourSModelQuote.setSubBrandID(jsonObj.getInt("sbid"));
							fourSModelQuote.setSubBrandName(jsonObj.getString("sbname"));
							fourSModelQuote.setSeriesID(jsonObj.getInt("sid"));
							fourSModelQuote.setSeriesName(jsonObj.getString("sname"));
							fourSModelQuotes.add(fourSModelQuote);
						}
					}else{
						fourSModelQuotes = null;
					}
				}else{
					fourSModelQuotes = null;
				}
			}else{
				fourSModelQuotes = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			fourSModelQuotes = null;
		}
		return fourSModelQuotes;
	}
	
	/**
	 * Lists model quotes for one series at one dealer. Dealer and guide prices stay strings and
	 * the model id is an integer. Null cases match getFourSQuoteSeriesList.
	 */
	public static ArrayList<ModelQuote> getFourSQuoteModelList(String dealerID, String seriesID){
		
		ArrayList<ModelQuote> modelQuotes = new ArrayList<ModelQuote>();
		String jsonData = null;
		try{
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/partner/quote?id=" + dealerID + "&sid=" + seriesID, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		outLog("4S店某车系下车型报价列表JSON数据:" + jsonData, 0, GlobalHelper.class.getCanonicalName());
		try{
			if(jsonData != null){
				JSONObject jsonObject = new JSONObject(jsonData);
				Boolean result = jsonObject.getBoolean("result");
				if(result){
					JSONArray jsonArray = jsonObject.getJSONArray("records");
					if(jsonArray.length() > 0){
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							ModelQuote modelQuote = new ModelQuote();
							modelQuote.setDealerPrice(jsonObj.getString("pprice"));
							modelQuote.setSrcPrice(jsonObj.getString("gprice"));
							modelQuote.setModelID(jsonObj.getInt("id"));
							modelQuote.setModelName(jsonObj.getString("mname"));
							modelQuotes.add(modelQuote);
						}
					}else{
						modelQuotes = null;
					}
				}else{
					modelQuotes = null;
				}
			}else{
				modelQuotes = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			modelQuotes = null;
		}
		return modelQuotes;
	}
	
	
	/**
	 * Loads a dealer's news grouped by publication time. Each group carries its "entries" list of
	 * id, title and summary. Null cases match the quote loaders.
	 */
	public static ArrayList<FourSNewsDate> getFourSNewsList(String dealerID){
		
		ArrayList<FourSNewsDate> fourSNewsDates = new ArrayList<FourSNewsDate>();
		String jsonData = null;
		try{
			jsonData = NetUtils.doGET("http://api.autoclub.example/v2/partner/news?pid=" + dealerID, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		outLog("4S店近30天内的新闻JSON数据:" + jsonData, 0, GlobalHelper.class.getCanonicalName());
		try{
			if(jsonData != null){
				JSONObject jsonObject = new JSONObject(jsonData);
				Boolean result = jsonObject.getBoolean("result");
				if(result){
					JSONArray jsonArray = jsonObject.getJSONArray("news");
					if(jsonArray.length() > 0){
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							FourSNewsDate fourSNewsDate = new FourSNewsDate();
							fourSNewsDate.setPubDate(jsonObj.getString("pub_time"));
							JSONArray newsItemJsonArray = jsonObj.getJSONArray("entries");
							ArrayList<FourSNews> fourSNews = new ArrayList<FourSNews>();
							// Entries are read without a length check, so a group with an empty
							// "entries" array still appears with an empty news list.
							for(int j = 0; j < newsItemJsonArray.length(); j++){
								JSONObject newsJsonObj = newsItemJsonArray.getJSONObject(j);
								FourSNews news = new FourSNews();
								news.setId(newsJsonObj.getString("_id"));
								news.setTitle(newsJsonObj.getString("title"));
								news.setSummary(newsJsonObj.getString("summary"));
								fourSNews.add(news);
							}
							fourSNewsDate.setFourSNews(fourSNews);
							fourSNewsDates.add(fourSNewsDate);
						}
					}else{
						fourSNewsDates = null;
					}
				}else{
					fourSNewsDates = null;
				}
			}else{
				fourSNewsDates = null;
			}
		}catch(JSONException e){
			e.printStackTrace();
			fourSNewsDates = null;
		}
		return fourSNewsDates;
	}
	
	/**
	 * Loads promotions grouped by brand as a list in server order. A null cen or "all" sends no
	 * city filter. A null reply or a parse error gives null, and an empty "promos" array gives an
	 * empty list.
	 */
	public static ArrayList<GroupSalesInfo> getSalesInfoForBrandGroupList(String cen){
		
		ArrayList<GroupSalesInfo> groupSalesInfos = new ArrayList<GroupSalesInfo>();
		StringBuffer url_prog = new StringBuffer();
		if(cen != null && (!cen.equals("all"))){
			if(url_prog.length() > 0){
				url_prog.append("&cen=").append(cen);
			}else {
				url_prog.append("?cen=").append(cen);
			}
		}
		String jsonData = null;
		try{
			jsonData = NetUtils.doGET("http://api.autoclub.example/dealer/groupPromotions" + url_prog.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		outLog("按品牌分组购车促销信息列表JSON数据:" + jsonData, 0, GlobalHelper.class.getCanonicalName());
		if(jsonData != null){
			try{
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("promos");
				JSONObject promsJsonObj = new JSONObject();
				JSONArray salesInfoJsonArray = new JSONArray();
				for(int i = 0; i < jsonArray.length(); i++){
					GroupSalesInfo groupSalesInfo = new GroupSalesInfo();
					promsJsonObj = jsonArray.getJSONObject(i);
					groupSalesInfo.setBrandID(promsJsonObj.getString("brand_id"));
					groupSalesInfo.setBrandName(promsJsonObj.getString("brand_name"));
					groupSalesInfo.setBrandLogo("http://autoadmin.autoclub.example/api/getbrandlogo/id/" + groupSalesInfo.getBrandID());
					salesInfoJsonArray = promsJsonObj.getJSONArray("record");
					// A brand whose "record" is empty is still added, with no sales list set. This
					// variant does not read dealer_code.
					if(salesInfoJsonArray.length() > 0){
						ArrayList<SalesInfo> salesInfos = new ArrayList<SalesInfo>();
						for(int j = 0; j < salesInfoJsonArray.length(); j++){
							JSONObject jsonObj = salesInfoJsonArray.getJSONObject(j);
							SalesInfo salesInfo = new SalesInfo();
							salesInfo.setId(jsonObj.getString("id"));
							salesInfo.setPrice(jsonObj.isNull("price") ? "" : jsonObj.getString("price"));
							salesInfo.setInfo(jsonObj.getString("info"));
							salesInfo.setEndAt(jsonObj.isNull("end_at") ? "" : jsonObj.getString("end_at"));
							salesInfo.setGift(jsonObj.getString("gift"));
							salesInfo.setPublishedAt(jsonObj.getString("published_at"));
							salesInfo.setBrandID(jsonObj.isNull("brand") ? "0" : jsonObj.getString("brand"));
							salesInfo.setBrandName(jsonObj.getString("brand_name"));
							salesInfo.setSeriesName(jsonObj.isNull("series_name") ?  "" : jsonObj.getString("series_name"));
							salesInfo.setSeriesID(jsonObj.isNull("series") ? "0" : jsonObj.getString("series"));
							salesInfo.setModelID(jsonObj.isNull("model") ? "0" : jsonObj.getString("model"));
							salesInfo.setModelName(jsonObj.getString("model_name"));
							salesInfo.setDealerID(jsonObj.getString("dealer_id"));
							salesInfo.setAddress(jsonObj.isNull("address") ? "" : jsonObj.getString("address"));
							salesInfo.setDealerFullName(jsonObj.getString("full_name"));
							salesInfo.setDealerSimpleName(jsonObj.getString("simple_name"));
							salesInfo.setPhone(jsonObj.isNull("phone") ? "" : jsonObj.getString("phone"));
							salesInfo.setUrl(jsonObj.isNull("url") ? "" : jsonObj.getString("url"));
							salesInfo.setAid(jsonObj.isNull("aid") ? "0" : jsonObj.getString("aid"));
							salesInfo.setCity(jsonObj.isNull("city") ? "" : jsonObj.getString("city"));
							salesInfo.setBrandLogo("http://autoadmin.autoclub.example/api/getbrandlogo/id/" + salesInfo.getBrandID());
							salesInfos.add(salesInfo);
						}
						groupSalesInfo.setSalesInfos(salesInfos);
					}
					groupSalesInfos.add(groupSalesInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				groupSalesInfos = null;
			}
		}else {
			groupSalesInfos = null;
		}
		return groupSalesInfos;
	}
	
	/**
	 * Same request and parsing as the list variant, but keyed by brand_id, and it also reads
	 * dealer_code. A repeated brand_id replaces the earlier group.
	 */
	public static HashMap<String, GroupSalesInfo> getSalesInfoForBrandGroupMap(String cen){
		
		HashMap<String, GroupSalesInfo> groupSalesInfos = new HashMap<String, GroupSalesInfo>();
		StringBuffer url_prog = new StringBuffer();
		if(cen != null && (!cen.equals("all"))){
			if(url_prog.length() > 0){
				url_prog.append("&cen=").append(cen);
			}else {
				url_prog.append("?cen=").append(cen);
			}
		}
		String jsonData = null;
		try{
			jsonData = NetUtils.doGET("http://api.autoclub.example/dealer/groupPromotions" + url_prog.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		outLog("按品牌分组购车促销信息列表JSON数据:" + jsonData, 0, GlobalHelper.class.getCanonicalName());
		if(jsonData != null){
			try{
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("promos");
				JSONObject promsJsonObj = new JSONObject();
				JSONArray salesInfoJsonArray = new JSONArray();
				for(int i = 0; i < jsonArray.length(); i++){
					GroupSalesInfo groupSalesInfo = new GroupSalesInfo();
					promsJsonObj = jsonArray.getJSONObject(i);
					groupSalesInfo.setBrandID(promsJsonObj.getString("brand_id"));
					groupSalesInfo.setBrandName(promsJsonObj.getString("brand_name"));
					groupSalesInfo.setBrandLogo("http://autoadmin.autoclub.example/api/getbrandlogo/id/" + groupSalesInfo.getBrandID());
					salesInfoJsonArray = promsJsonObj.getJSONArray("record");
					if(salesInfoJsonArray.length() > 0){
						ArrayList<SalesInfo> salesInfos = new ArrayList<SalesInfo>();
						for(int j = 0; j < salesInfoJsonArray.length(); j++){
							JSONObject jsonObj = salesInfoJsonArray.getJSONObject(j);
							SalesInfo salesInfo = new SalesInfo();
							salesInfo.setId(jsonObj.getString("id"));
							salesInfo.setPrice(jsonObj.isNull("price") ? "" : jsonObj.getString("price"));
							salesInfo.setInfo(jsonObj.getString("info"));
							salesInfo.setEndAt(jsonObj.isNull("end_at") ? "" : jsonObj.getString("end_at"));
							salesInfo.setGift(jsonObj.getString("gift"));
							salesInfo.setPublishedAt(jsonObj.getString("published_at"));
							salesInfo.setDealerCode(jsonObj.getString("dealer_code"));
							salesInfo.setBrandID(jsonObj.isNull("brand") ? "0" : jsonObj.getString("brand"));
							salesInfo.setBrandName(jsonObj.getString("brand_name"));
							salesInfo.setSeriesName(jsonObj.isNull("series_name") ?  "" : jsonObj.getString("series_name"));
							salesInfo.setSeriesID(jsonObj.isNull("series") ? "0" : jsonObj.getString("series"));
							salesInfo.setModelID(jsonObj.isNull("model") ? "0" : jsonObj.getString("model"));
							salesInfo.setModelName(jsonObj.getString("model_name"));
							salesInfo.setDealerID(jsonObj.getString("dealer_id"));
							salesInfo.setAddress(jsonObj.isNull("address") ? "" : jsonObj.getString("address"));
							salesInfo.setDealerFullName(jsonObj.getString("full_name"));
							salesInfo.setDealerSimpleName(jsonObj.getString("simple_name"));
							salesInfo.setPhone(jsonObj.isNull("phone") ? "" : jsonObj.getString("phone"));
							salesInfo.setUrl(jsonObj.isNull("url") ? "" : jsonObj.getString("url"));
							salesInfo.setAid(jsonObj.isNull("aid") ? "0" : jsonObj.getString("aid"));
							salesInfo.setCity(jsonObj.isNull("city") ? "" : jsonObj.getString("city"));
							salesInfo.setBrandLogo("http://autoadmin.autoclub.example/api/getbrandlogo/id/" + salesInfo.getBrandID());
							salesInfos.add(salesInfo);
						}
						groupSalesInfo.setSalesInfos(salesInfos);
					}
					// Insertion order is lost, because HashMap does not keep it.
					groupSalesInfos.put(groupSalesInfo.getBrandID(), groupSalesInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				groupSalesInfos = null;
			}
		}else {
			groupSalesInfos = null;
		}
		return groupSalesInfos;
	}
	
	/**
	 * Lists the activities the user has joined, with redemption records. The method never returns
	 * null: a thrown request gives an empty list. A parse error returns the entries already added.
	 * For example, if the third entry lacks "fc", the first two are returned.
	 */
	public static List<ActiveJoinInfo> loadUserJoinedActiveList(String uid) {
		List<ActiveJoinInfo> iaJoinInfos = new ArrayList<ActiveJoinInfo>();
		String url = "http://api.autoclub.example/v2/user/activities?u=" + uid;
		String jsonData = null;
		try {
			jsonData = NetUtils.doGET(url, SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return iaJoinInfos;
		}
		outLog("用户活动报名JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		try {
			if (jsonData != null) {
				JSONObject j = new JSONObject(jsonData);
				JSONArray jsonArray = j.getJSONArray("aty");
				outLog("joined active list size:" + jsonArray.length(), 0, GlobalHelper.class.getSimpleName());
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.getJSONObject(i);
						ActiveJoinInfo uai = new ActiveJoinInfo();
						uai.setId(js.getString("i"));
						uai.setActiveID(js.getString("a"));
						uai.setActiveName(js.getString("n"));
						uai.setExpire(js.getString("e"));
						uai.setCoupon(js.getString("c"));
						uai.setTimes(js.getInt("t"));
						uai.setJoinDate(js.getString("time"));
						
						uai.setTotalTimes(js.getInt("zt"));
						// u, p and fc are integer flags where only 1 means true. t, zt, f and b
						// must be integers.
						uai.setUsed(js.getInt("u") == 1);
						uai.setOrderNO(js.getString("o"));
						uai.setFee(js.getInt("f"));
						uai.setBalance(js.getInt("b"));
						uai.setPayment(js.getInt("p") == 1);
						uai.setForcePayment(js.getInt("fc") == 1);
						
						// "r" is required for every entry. Within a record, coupon and address are
						// optional, and at, partner and partnerid are required.
						JSONArray shopRecordArr = js.getJSONArray("r");
						if (shopRecordArr.length() > 0) {
							ArrayList<ShopRecord> shopRecords = new ArrayList<ShopRecord>();
							for (int j2 = 0; j2 < shopRecordArr.length(); j2++) {
								JSONObject srJsonObj = shopRecordArr.getJSONObject(j2);
								ShopRecord sr = new ShopRecord();
								if(!srJsonObj.isNull("coupon"))
								sr.setCoupon(srJsonObj.getString("coupon"));
								if(!srJsonObj.isNull("address"))
								sr.setAddress(srJsonObj.getString("address"));
								sr.setAt(srJsonObj.getString("at"));
								sr.setPartner(srJsonObj.getString("partner"));
								sr.setPartnerid(srJsonObj.getString("partnerid"));
								shopRecords.add(sr);
							}
							uai.setShopRecords(shopRecords);
						}
						iaJoinInfos.add(uai);
					}
					return iaJoinInfos;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iaJoinInfos;
	}

	/**
	 * Lists the user's favourited activities as id and name pairs. The method never returns null;
	 * failures give an empty or partial list, as in loadUserJoinedActiveList.
	 */
	public static List<ActiveFavInfo> loadUserFavActiveList(String uid) {
		List<ActiveFavInfo> iafInfos = new ArrayList<ActiveFavInfo>();
		String url = "http://api.autoclub.example/user/fav?id=" + uid + "&&type=activity";
		String jsonData = null;
		try {
			jsonData = NetUtils.doGET(url, SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			return iafInfos;
		}
		outLog("用户活动收藏列表JSON数据:" + jsonData, 0, GlobalHelper.class.getSimpleName());
		try {
			if (jsonData != null) {
				JSONObject j = new JSONObject(jsonData);
				JSONArray jsonArray = j.getJSONArray("favs");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.getJSONObject(i);
						ActiveFavInfo uafinfo = new ActiveFavInfo();
						uafinfo.setAid(js.getString("id"));
						uafinfo.setAname(js.getString("name"));
						iafInfos.add(uafinfo);
					}
					return iafInfos;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iafInfos;
	}
	
	/**
	 * Loads a CMS news list. Site, channel, column and count are placed in the URL path. The reply
	 * is a bare JSON array, not an object with a result flag. A null reply or any exception while
	 * parsing gives null.
	 */
	public static ArrayList<NewsInfo> loadCmsNewsList(String site, String channel, String col, int num){
		ArrayList<NewsInfo> newsLists = new ArrayList<NewsInfo>();
		String url = "http://cms.autoclub.example/api/newslistclient/site/" + site + "/ch/" + channel + "/col/" + col + "/num/" + num;
		String jsonStr = null;
		try{
			jsonStr = NetUtils.doGET(url, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		if(jsonStr != null){
			outLog("CMS 新闻列表JSON数据:" + jsonStr, 0, GlobalHelper.class.getSimpleName());
			try{
				JSONArray jsonArray = new JSONArray(jsonStr);
				if(jsonArray.length() > 0){
					for(int i = 0 ; i < jsonArray.length(); i++){
						JSONObject newObj = jsonArray.getJSONObject(i);
						NewsInfo newsList = new NewsInfo();
						newsList.setId(newObj.getString("id"));
						newsList.setChannel(newObj.getString("ch"));
						newsList.setSite(newObj.getString("site"));
						newsList.setUrl(newObj.getString("url"));
						newsList.setTitle(newObj.getString("title"));
						newsList.setPublishTime(newObj.getString("pub_time"));
						newsList.setSumary(newObj.getString("summary"));
						newsList.setPic(newObj.getString("pic"));
						newsList.setSrc(newObj.getString("src"));
						// isgrouppic must be a boolean, and the other nine fields are required
						// strings.
						newsList.setGroupPic(newObj.getBoolean("isgrouppic"));
						newsLists.add(newsList);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				newsLists = null;
			} catch (Exception e) {
				e.printStackTrace();
				newsLists = null;
			}
		}else{
			newsLists = null;
		}
		return newsLists;
	}
	
	/**
	 * Push-news variant: it takes a numeric column id, reads the date from "pub_date", and fills
	 * only id, title, url, src, time, picture and the group flag.
	 */
	public static ArrayList<NewsInfo> loadSiteColumnPushNewsList(String site, String channel, int cid, int num){
		ArrayList<NewsInfo> newsLists = new ArrayList<NewsInfo>();
		String url = "http://cms.autoclub.example/api/newslistv2/site/" + site + "/ch/" + channel + "/cid/" + cid + "/num/" + num;
		String jsonStr = null;
		try{
			jsonStr = NetUtils.doGET(url, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		if(jsonStr != null){
			outLog("CMS 推送新闻列表JSON数据:" + jsonStr, 0, GlobalHelper.class.getSimpleName());
			try{
				JSONArray jsonArray = new JSONArray(jsonStr);
				if(jsonArray.length() > 0){
					for(int i = 0 ; i < jsonArray.length(); i++){
						JSONObject newObj = jsonArray.getJSONObject(i);
						NewsInfo newsList = new NewsInfo();
						newsList.setId(newObj.getString("id"));
						newsList.setTitle(newObj.getString("title"));
						newsList.setUrl(newObj.getString("url"));
						newsList.setSrc(newObj.getString("src"));
						newsList.setPublishTime(newObj.getString("pub_date"));
						newsList.setPic(newObj.getString("pic"));
						newsList.setGroupPic(newObj.getBoolean("isgrouppic"));
						newsLists.add(newsList);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				newsLists = null;
			} catch (Exception e) {
				e.printStackTrace();
				newsLists = null;
			}
		}else{
			newsLists = null;
		}
		return newsLists;
	}
	
	/**
	 * Loads CMS news for a car series, optionally narrowed to a city by an extra path segment.
	 * Parsing and null cases match loadCmsNewsList.
	 */
	public static ArrayList<NewsInfo> loadCmsAutoSeriesNewsList(String city, String seriesID){
		ArrayList<NewsInfo> newsLists = new ArrayList<NewsInfo>();
		StringBuffer sb = new StringBuffer();
		sb.append("/id/").append(seriesID);
		if(city != null){
			sb.append("/city/").append(city);
		}
		String jsonStr = null;
		try{
			jsonStr = NetUtils.doGET("http://cms.autoclub.example/api/autoseriesnews" + sb.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		if(jsonStr != null){
			outLog("CMS 车系新闻列表JSON数据:" + jsonStr, 0, GlobalHelper.class.getSimpleName());
			try{
				JSONArray jsonArray = new JSONArray(jsonStr);
				if(jsonArray.length() > 0){
					for(int i = 0 ; i < jsonArray.length(); i++){
						JSONObject newObj = jsonArray.getJSONObject(i);
						NewsInfo newsList = new NewsInfo();
						newsList.setId(newObj.getString("id"));
						newsList.setChannel(newObj.getString("ch"));
						newsList.setSite(newObj.getString("site"));
						newsList.setUrl(newObj.getString("url"));
						newsList.setTitle(newObj.getString("title"));
						newsList.setPublishTime(newObj.getString("pub_time"));
						newsList.setSumary(newObj.getString("summary"));
						newsList.setPic(newObj.getString("pic"));
						newsList.setSrc(newObj.getString("src"));
						newsList.setGroupPic(newObj.getBoolean("isgrouppic"));
						newsLists.add(newsList);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				newsLists = null;
			} catch (Exception e) {
				e.printStackTrace();
				newsLists = null;
			}
		}else{
			newsLists = null;
		}
		return newsLists;
	}

	/**
	 * Queries road traffic. The method never returns null: a thrown request or null reply gives a
	 * blank TrafficState, and a parse error returns whatever was set before it. The query always
	 * starts with "?". For example, city "sh", area null, keyword "" and status -1 give
	 * "?city=sh".
	 */
	public static TrafficState loadTrafficStateList(String city, String area, String keyword, int status){
		TrafficState trafficState = new TrafficState();
		ArrayList<TrafficStateItem> items = new ArrayList<TrafficStateItem>();
		StringBuffer sb = new StringBuffer("?");
		if(city != null)
		sb.append("city=").append(city);
		if(area != null)
		sb.append("&area=").append(URLEncoder.encode(area));
		if(keyword != null && keyword.length() > 0)
		sb.append("&keyword=").append(URLEncoder.encode(keyword));
		// -1 means "any status" and leaves the parameter out. Any other value is sent as is.
		if(status != -1)
		sb.append("&status=").append(status);
		String jsonStr = null;
		try{
			jsonStr = NetUtils.doGET("http://api.autoclub.example/traffic/query" + sb.toString(), SystemConfig.IS_DEBUG_MODE);
			if(jsonStr == null){
				return trafficState;
			}
		}catch(Exception e){
			return trafficState;
		}
		outLog("路况接口返回的JSON数据:" + jsonStr, 0, GlobalHelper.class.getSimpleName());
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			Boolean result = jsonObject.getBoolean("result");
			// When result is false, the state stays blank, including a null item list.
			if(result){
				String publishTime = jsonObject.getString("time");
				trafficState.setPublishTime(publishTime);
				String areaName = jsonObject.getString("area");
				trafficState.setArea(areaName);
				JSONArray statusJsonArray = jsonObject.getJSONArray("record");
				if(statusJsonArray.length() > 0){
					for(int i = 0; i < statusJsonArray.length(); i++){
						JSONObject stateJsonObj = statusJsonArray.getJSONObject(i);
						TrafficStateItem stateItem = new TrafficStateItem();
						stateItem.setLine(stateJsonObj.getString("line"));
						stateItem.setStateCode(stateJsonObj.getString("status_code"));
						stateItem.setStateText(stateJsonObj.getString("status_text"));
						items.add(stateItem);
					}
					// An empty record array still sets an empty list, so after a successful result
					// the items are never null.
					trafficState.setTrafficStateItems(items);
				}else{
					trafficState.setTrafficStateItems(items);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return trafficState;
	}
	
	/**
	 * Loads one CMS article with its picture list. "pics" is required, and every picture needs
	 * four string fields. A null reply or a parse error gives null.
	 */
	public static NewsDetail loadCmsNewsDetail(String site, String channel, String aid){
		NewsDetail news = new NewsDetail();
		String url = "http://cms.autoclub.example/api/newsdetailclient/site/" + site + "/ch/" + channel + "/aid/" + aid;
		String jsonStr = null;
		try{
			jsonStr = NetUtils.doGET(url, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		if(jsonStr != null){
			outLog("CMS 文章详细JSON数据:" + jsonStr, 0, GlobalHelper.class.getSimpleName());
			try{
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject != null){
					news.setChannel(jsonObject.getString("ch"));
					news.setContent(jsonObject.getString("content"));
					news.setEditor(jsonObject.getString("editor"));
					news.setId(jsonObject.getString("id"));
					news.setPublishTime(jsonObject.getString("publish_time"));
					news.setSite(jsonObject.getString("site"));
					news.setTitle(jsonObject.getString("title"));
					news.setSrc(jsonObject.getString("src"));
					news.setUrl(jsonObject.getString("url"));
					JSONArray newsPicJsonArray = jsonObject.getJSONArray("pics");
					JSONObject newsPicJsonObj = new JSONObject();
					ArrayList<NewsPic> newsPics = new ArrayList<NewsPic>();
					for(int i = 0; i < newsPicJsonArray.length(); i++){
						newsPicJsonObj = newsPicJsonArray.getJSONObject(i);
						NewsPic newsPic = new NewsPic();
						newsPic.setBigPicUrl(newsPicJsonObj.getString("big_pic_url"));
						newsPic.setSmllPicUrl(newsPicJsonObj.getString("small_pic_url"));
						newsPic.setSrcPicUrl(newsPicJsonObj.getString("src_pic_url"));
						newsPic.setDesc(newsPicJsonObj.getString("desc"));
						newsPics.add(newsPic);
					}
					news.setNewsPics(newsPics);
				}
			}catch(JSONException e){
				e.printStackTrace();
				news = null;
			}
		}else{
			news = null;
		}
		return news;
	}
	
	/**
	 * 从CRM取得购车信息详情
	 * */
	public static NewsDetail loadSaleDetailFormCRM(String saleInfoID){
		// Loads a promotion's detail text into a NewsDetail, filling only content and id. result
		// false yields an empty NewsDetail, not null.
		NewsDetail news = new NewsDetail();
		String jsonStr = null;
		try{
			jsonStr = NetUtils.doGET("http://api.autoclub.example/v2/promotion/detail?id=" + saleInfoID, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		if(jsonStr != null){
			outLog("CRM 促销详情JSON数据:" + jsonStr, 0, GlobalHelper.class.getSimpleName());
			try{
				JSONObject jsonobj = new JSONObject(jsonStr);
				Boolean result = jsonobj.getBoolean("result");
				if(result){
					news.setContent(jsonobj.getString("desc"));
					news.setId(jsonobj.getString("id"));
				}
			}catch(JSONException e){
				e.printStackTrace();
				news = null;
			}
		}else{
			news = null;
		}
		return news;
	}
	
	/**
	 * 从4S店商家取得车系新闻详情
	 * */
	public static NewsDetail loadFourSNewsDetail(String newsID){
		// Loads a dealer news article's body into a NewsDetail, filling only content. result false
		// gives an empty object, and a null reply or parse error gives null.
		NewsDetail news = new NewsDetail();
		String jsonStr = null;
		try{
			jsonStr = NetUtils.doGET("http://api.autoclub.example/v2/partner/newsContent?id=" + newsID, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		if(jsonStr != null){
			outLog("4S店新闻详情JSON数据:" + jsonStr, 0, GlobalHelper.class.getSimpleName());
			try{
				JSONObject jsonobj = new JSONObject(jsonStr);
				Boolean result = jsonobj.getBoolean("result");
				if(result){
					news.setContent(jsonobj.getString("content"));
				}
			}catch(JSONException e){
				e.printStackTrace();
				news = null;
			}
		}else{
			news = null;
		}
		return news;
	}
	
	/**
	 * Lists a city's car-wash points. The city id goes into the path. result false gives an empty
	 * list, and a null reply or parse error gives null.
	 */
	public static ArrayList<ClearCarPoint> loadClearCarPointForCity(String cid){
		ArrayList<ClearCarPoint> cps = new ArrayList<ClearCarPoint>();
		String json = null;
		try{
			json = NetUtils.doGET("http://api.autoclub.example/v2/carwash/lists/cid/" + cid, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		if(json != null){
			outLog("洗车点JSON数据:" + json, 0, GlobalHelper.class.getSimpleName());
			try{
				JSONObject jsonobj = new JSONObject(json);
				if(jsonobj != null){
					if(jsonobj.getBoolean("result")){
						JSONArray jsonArr = jsonobj.getJSONArray("records");
						JSONObject ponitJsonObj = new JSONObject();
						for(int i = 0; i < jsonArr.length(); i++){
							ponitJsonObj = jsonArr.getJSONObject(i);
							ClearCarPoint point = new ClearCarPoint();
							point.setAddress(ponitJsonObj.getString("address"));
							point.setName(ponitJsonObj.getString("name"));
							point.setPhone(ponitJsonObj.getString("phone"));
							point.setPrice(ponitJsonObj.getString("price"));
							cps.add(point);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				cps = null;
			}
		}else{
			cps = null;
		}
		return cps;
	}
 

	
	//加载活动信息
	public static ActiveInfo getActiveInfo(String activeId) {

		// Delegates to loadActiveInfoForID, so it returns a blank ActiveInfo, never null, when
		// loading fails.
		outLog("从远程下载活动详细信息", 0, ActiveDetailActivity.class.getSimpleName());

		ActiveInfo activeInfo = loadActiveInfoForID(activeId);
		return activeInfo;
	}
	
	//活动详情
	public static ActiveInfo loadActiveInfoForID(String aid) {

		// Loads an activity through the partner endpoint. The image ids are turned into full image
		// URLs. A thrown request, null reply or parse error returns the object as filled so far,
		// never null.
		ActiveInfo activeInfo = new ActiveInfo();
		String actInfoJson = null;
		try{
			outLog("GET ACTIVE INFO URL:http://api.autoclub.example/partner/activities?as=" + aid, 0, GlobalHelper.class.getSimpleName());
			actInfoJson = NetUtils.doGET("http://api.autoclub.example/partner/activities?as=" + aid, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception exep){
			return activeInfo;
		}
		outLog("活动详细信息JSON:" + actInfoJson, 0, GlobalHelper.class.getSimpleName());
		try{
			if(actInfoJson != null){
				JSONObject jsonObject = new JSONObject(actInfoJson);
				if(jsonObject.getBoolean("result")){
					JSONArray jsonArray = jsonObject.getJSONArray("aty");
					JSONObject jsonobj = new JSONObject();
					// One ActiveInfo is refilled for every element of "aty". With more than one
					// element, the returned object carries the last element's fields, and each key
					// put into activeMap refers to that same object.
					for(int i = 0; i < jsonArray.length(); i++){
						jsonobj = jsonArray.getJSONObject(i);
						activeInfo.setActiveID(jsonobj.getString("_id"));
						activeInfo.setCategoryName(jsonobj.getString("category_name"));
						activeInfo.setCataId(jsonobj.getString("category"));
						activeInfo.setComment(jsonobj.getInt("comments"));
						activeInfo.setPhone(jsonobj.getString("phone"));
						activeInfo.setAddress(jsonobj.getString("address"));
						try{
							activeInfo.setSrcPrice(jsonobj.getDouble("src_price"));//src_price may be missing or not a number
						}catch(JSONException jexp){
							System.out.println("Active src price convert exception:" + jexp.getMessage());
							activeInfo.setSrcPrice(0.0);
						}
						activeInfo.setMin(jsonobj.getInt("min"));
						activeInfo.setMax(jsonobj.getInt("max"));
						activeInfo.setBuyPerMember(jsonobj.getInt("buy_per_member"));
						activeInfo.setCid(jsonobj.getString("cid"));
						activeInfo.setCity(jsonobj.getString("city"));
						activeInfo.setServiceStartAt(jsonobj.getString("start_at"));
						activeInfo.setServiceExpireAt(jsonobj.getString("expire_at"));
						activeInfo.setJoinStartAt(jsonobj.getString("join_start_at"));
						activeInfo.setJoinEndAt(jsonobj.getString("join_end_at"));
						// A missing "registrable" becomes the string "false", and a missing
						// "accept_reserve" becomes false. Both are optional, unlike their
						// neighbours.
						activeInfo.setRegistrable(jsonobj.isNull("registrable")? "false" : jsonobj.getString("registrable"));
						activeInfo.setIsAcceptOrder(jsonobj.isNull("accept_reserve")? false : jsonobj.getBoolean("accept_reserve"));
						activeInfo.setIsmember(jsonobj.getInt("ismember"));
						activeInfo.setMember(jsonobj.getInt("members"));
						activeInfo.setName(jsonobj.getString("name"));
						activeInfo.setPrice(jsonobj.getDouble("price"));
						JSONArray activeDealerArray = jsonobj.getJSONArray("partners");
						List<ActiveDealer> listad = new ArrayList<ActiveDealer>();
						for(int k = 0; k < activeDealerArray.length(); k++){
							JSONObject object = activeDealerArray.getJSONObject(k);
							ActiveDealer activedealer = new ActiveDealer();
							activedealer.setAid(activeInfo.getActiveID());
							activedealer.setDid(object.getString("id"));
							activedealer.setDname(object.getString("name"));
							listad.add(activedealer);
						}
						activeInfo.setActiveDealers(listad);
						JSONArray activeTitleImages = jsonobj.getJSONArray("small_images");
						// Each stored id becomes an image URL. The first one is used as the cover
						// image, and the cover is null when the array is empty.
						String[] imageIDs = new String[activeTitleImages.length()];
						for(int j = 0; j < activeTitleImages.length(); j++){
							if(activeTitleImages.getString(j) != null)
								imageIDs[j] = "http://api.autoclub.example/image/show?id=" + activeTitleImages.getString(j);
						}
						activeInfo.setActiveImage(imageIDs.length > 0 ? imageIDs[0] : null);
						activeInfo.setActiveImages(imageIDs);
						// The cached entry lets updateActiveMember later adjust the member count
						// without reloading.
						BusinessInfo.activeMap.put(activeInfo.getActiveID(), activeInfo);
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return activeInfo;
	}
	
	//活动详情
	public static ActiveInfo loadActiveDetail(String aid) {
		// Loads full activity detail from a single object reply, adding payment, child pricing,
		// assist fields and goods. Image ids are stored as received, not turned into URLs as in
		// loadActiveInfoForID. Failures return the partly filled object, never null.
		ActiveInfo activeInfo = new ActiveInfo();
		String actInfoJson = null;
		try{
			outLog("GET ACTIVE INFO URL:http://api.autoclub.example/activity/show?a=" + aid, 0, GlobalHelper.class.getSimpleName());
			actInfoJson = NetUtils.doGET("http://api.autoclub.example/activity/show?a=" + aid, SystemConfig.IS_DEBUG_MODE);
		}catch(Exception exep){
			return activeInfo;
		}
		outLog("活动详细信息JSON:" + actInfoJson, 0, GlobalHelper.class.getSimpleName());
		try{
			if(actInfoJson != null){
				JSONObject jsonObject = new JSONObject(actInfoJson);
				if(jsonObject.getBoolean("result")){
					// The id is set before the partner loop so each ActiveDealer records its
					// activity id.
					activeInfo.setActiveID(jsonObject.getString("_id"));
					JSONArray activeDealerArray = jsonObject.getJSONArray("partners");
					List<ActiveDealer> listad = new ArrayList<ActiveDealer>();
					for(int k = 0; k < activeDealerArray.length(); k++){
						JSONObject object = activeDealerArray.getJSONObject(k);
						ActiveDealer activedealer = new ActiveDealer();
						activedealer.setAid(activeInfo.getActiveID());
						activedealer.setDid(object.getString("id"));
						activedealer.setDname(object.getString("name"));
						listad.add(activedealer);
					}
					activeInfo.setActiveDealers(listad);
					JSONArray activeTitleImages = jsonObject.getJSONArray("images");
					String[] imageIDs = new String[activeTitleImages.length()];
					for(int j = 0; j < activeTitleImages.length(); j++){
						if(activeTitleImages.getString(j) != null)
							imageIDs[j] = activeTitleImages.getString(j);
					}
					activeInfo.setCategoryName(jsonObject.getString("category_name"));
					activeInfo.setCataId(jsonObject.getString("category"));
					activeInfo.setComment(jsonObject.getInt("comments"));
					activeInfo.setPhone(jsonObject.getString("phone"));
					activeInfo.setAddress(jsonObject.getString("address"));
					try{
						activeInfo.setSrcPrice(jsonObject.getDouble("src_price"));//src_price may be missing or not a number
					}catch(JSONException jexp){
						System.out.println("Active src price convert exception:" + jexp.getMessage());
						activeInfo.setSrcPrice(0.0);
					}
					activeInfo.setMin(jsonObject.getInt("min"));
					activeInfo.setMax(jsonObject.getInt("max"));
					activeInfo.setBuyPerMember(jsonObject.getInt("buy_per_member"));
					activeInfo.setCid(jsonObject.getString("cid"));
					activeInfo.setCity(jsonObject.getString("city"));
					activeInfo.setServiceStartAt(jsonObject.getString("start_at"));
					activeInfo.setServiceExpireAt(jsonObject.getString("expire_at"));
					activeInfo.setJoinStartAt(jsonObject.getString("join_start_at"));
					activeInfo.setJoinEndAt(jsonObject.getString("join_end_at"));
					activeInfo.setRegistrable(jsonObject.isNull("registrable")? "false" : jsonObject.getString("registrable"));
					activeInfo.setIsAcceptOrder(jsonObject.isNull("accept_reserve")? false : jsonObject.getBoolean("accept_reserve"));
					activeInfo.setIsmember(jsonObject.getInt("ismember"));
					activeInfo.setMember(jsonObject.getInt("members"));
					activeInfo.setName(jsonObject.getString("name"));
					activeInfo.setPrice(jsonObject.getDouble("price"));
					activeInfo.setMinPayAmount(jsonObject.getInt("min_pay_amount"));
					activeInfo.setMinPayAmountForChild(jsonObject.getInt("min_pay_amount_for_child"));
					activeInfo.setChildPrice(jsonObject.getInt("child_price"));
					// The integer 1 means payment is forced; any other value means not forced.
					activeInfo.setPaymentforce(jsonObject.getInt("paymentforce") == 1);
					// assist_field and goods are optional. A present but empty array leaves the
					// field unset.
					if(!jsonObject.isNull("assist_field")){
						JSONArray asJsonArr = jsonObject.getJSONArray("assist_field");
						if(asJsonArr.length() > 0){
							String[] assistFields = new String[asJsonArr.length()];
							for(int j = 0; j < asJsonArr.length(); j++){
									assistFields[j] = asJsonArr.getString(j);
							}
							activeInfo.setAssistField(assistFields);
						}
					}
					if(!jsonObject.isNull("goods")){
						JSONArray goodsJsonArr = jsonObject.getJSONArray("goods");
						if(goodsJsonArr != null && goodsJsonArr.length() > 0){
							ArrayList<GoodsInfo> goods = new ArrayList<GoodsInfo>();
							for(int j = 0; j < goodsJsonArr.length(); j++){
								GoodsInfo gds = new GoodsInfo();
								gds.setId((goodsJsonArr.getJSONObject(j)).getString("id"));
								gds.setGoodsName((goodsJsonArr.getJSONObject(j)).getString("name"));
								goods.add(gds);
							}
							activeInfo.setGoods(goods);
						}
					}
					activeInfo.setActiveImage(imageIDs.length > 0 ? imageIDs[0] : null);
					activeInfo.setActiveImages(imageIDs);
					BusinessInfo.activeMap.put(activeInfo.getActiveID(), activeInfo);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return activeInfo;
	}
	
	/**
	 * 检验是否启用了Wifi
	 */
	public static boolean isWifiActive(Context icontext) {
		  // The application context is used so no Activity is held. The method returns true on the
		  // first network whose type name is "WIFI" and is connected, and false when the service
		  // or the list is unavailable.
		  Context context = icontext.getApplicationContext();
		  ConnectivityManager connectivity
  	    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  if (connectivity != null) {
			  NetworkInfo[] info = connectivity.getAllNetworkInfo();
			  if (info != null) {
				  for (int i = 0; i < info.length; i++) {
					  if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						  return true;
					  }
				  }
			  }
		  }
		  return false;
	}

	
	
	/**
	 * The method returns true whenever any network is active, Wi-Fi included. It checks presence
	 * only, not the network type.
	 */
	public static boolean isConnectedMobileNetwork(Context context) {
	    ConnectivityManager cwjManager 
	    	= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return (cwjManager.getActiveNetworkInfo() != null);
	}
	
	/**
	 * msgPeriod is passed on as the Toast duration, so callers here pass 0, the value of
	 * Toast.LENGTH_SHORT.
	 */
	public static void outScreenMessage(Context context, String msg, int msgPeriod) {
		Toast.makeText(context, msg, msgPeriod).show();
	}
	
	// logType: -1 exception, 0 debug, 1 message
	public static void outLog(String logMsg, int logType, String tag){
		// Nothing is logged unless SystemConfig.IS_DEBUG_MODE is set. Log types other than -1, 0
		// and 1 are dropped silently.
		if(SystemConfig.IS_DEBUG_MODE){
			switch(logType){
				case -1:  Log.e(tag, "[FC_EXP]" + logMsg);
				break;
				case 0:	Log.d(tag, "[FC_DEBUG]" + logMsg);
				break;
				case 1:  Log.v(tag, "[FC_MSG]" + logMsg);
				break;
				default:
				break;
			}
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 50. path and fileName are joined without a separator,
	 * so path must end with one, as in "/sdcard/pics/" + "a.jpg". The stream is closed in finally,
	 * and IOException reaches the caller.
	 */
	public static void saveBitmpFile(Bitmap bm,String path,String fileName) throws IOException{
		File dirFile = new File(path);
		// The mkdirs result is not checked. If the directory cannot be created, the
		// FileOutputStream constructor throws FileNotFoundException instead.
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try{
			bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			bos.flush();
		}finally{
			bos.close();
		}
	}
	
	/**
	 * Copies only the member count onto the cached activity. The activity must already be in
	 * BusinessInfo.activeMap, or get returns null and the setter throws NullPointerException.
	 */
	public static void updateActiveMember(ActiveInfo activeInfo){
		ActiveInfo updateActiveInfo = BusinessInfo.activeMap.get(activeInfo.getActiveID());
		updateActiveInfo.setMember(activeInfo.getMember());
		BusinessInfo.activeMap.put(activeInfo.getActiveID(), updateActiveInfo);
	}
	
	/**
	 * Posts a favourite as a form body, then shows a toast with the outcome. When the reply is
	 * null or not JSON, the exception is swallowed, no toast is shown, and the ServerResult keeps
	 * its defaults.
	 */
	public static ServerResult syncFavToServer(String activeId, String uid, Context context) {
		outLog("同步会员活动收藏数据到服务器", 0, Tag);
		StringBuffer sb = new StringBuffer();
		sb.append("id=").append(uid).append("&");
		sb.append("fid=").append(activeId).append("&");
		sb.append("ftype=").append("activity");
		// The null third argument is the charset passed to doPOST. submitDeviceInfo passes "UTF-8"
		// instead.
		String responseData = NetUtils.doPOST("http://api.autoclub.example/user/fav", sb.toString(), null);
		outLog("提交用户活动收藏URL:http://api.autoclub.example/user/fav?" + sb.toString(), 0, Tag);
		Boolean result = false;
		outLog("服务器返回数据:" + responseData, 0, Tag);
		ServerResult serverResult = new ServerResult();
		try {
			JSONObject j = new JSONObject(responseData);
			result = j.getBoolean("result");
			if(result) {
				serverResult.setResult(true);
				outScreenMessage(context, context.getString(R.string.success_fav_ok_msg), 0);
			} else {
				String returnMsg = j.getString("msg");
				serverResult.setResult(false);
				serverResult.setMsg(returnMsg);
				outScreenMessage(context, returnMsg, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResult;
	}
	
	/**
	 * Removes a favourite on the server with the same form-post pattern as syncFavToServer, but
	 * shows no toast. A server refusal carries its "msg" back in the result.
	 */
	public static ServerResult delFavToServer(String uid, String aid) {
		outLog("同步会员活动收藏数据到服务器", 0, Tag);
		StringBuffer sb = new StringBuffer();
		sb.append("id=").append(uid).append("&");
		sb.append("type=").append("activity").append("&");
		sb.append("did=").append(aid);
		String responseData = NetUtils.doPOST("http://api.autoclub.example/user/delfav", sb.toString(), null);
		outLog("删除活动收藏URL:http://api.autoclub.example/user/delfav?" + sb.toString(), 0, Tag);
		Boolean result = false;
		outLog("服务器返回数据:" + responseData, 0, Tag);
		ServerResult serverResult = new ServerResult();
		try {
			JSONObject j = new JSONObject(responseData);
			result = j.getBoolean("result");
			if(result) {
				serverResult.setResult(true);
			} else {
				String returnMsg = j.getString("msg");
				serverResult.setMsg(returnMsg);
				serverResult.setResult(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResult;
	}
	
	//删除用户车辆
	public static ServerResult delUserCar(String uid, String cpn){
		// Deletes a car by plate and, on success, drops it from BusinessInfo.carMap by the same
		// plate key. A failed request leaves an empty reply, whose parse failure is swallowed, so
		// the result keeps its defaults.
		outLog("删除用户车辆信息", 0, Tag);
		StringBuffer sb = new StringBuffer();
		sb.append("?uid=").append(uid);
		// The plate is URL-encoded because plates can contain non-ASCII characters. A null cpn
		// throws NullPointerException here, before any request.
		sb.append("&&cpn=").append(URLEncoder.encode(cpn));
		String responseData = "";
		try{
			outLog("删除用户车辆信息提交URL:http://api.autoclub.example/v2/car/delete" + sb.toString(), 0, Tag);
			responseData = NetUtils.doGET("http://api.autoclub.example/v2/car/delete" + sb.toString(), true);
		}catch(Exception exp){
			exp.printStackTrace();
		}
		Boolean result = false;
		outLog("服务器返回数据:" + responseData, 0, Tag);
		ServerResult serverResult = new ServerResult();
		try {
			JSONObject j = new JSONObject(responseData);
			result = j.getBoolean("result");
			if(result) {
				BusinessInfo.carMap.remove(cpn);
				serverResult.setResult(true);
			} else {
				serverResult.setResult(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResult;
	}
	
	/**
	 * Uploads avatar bytes as form data. The bytes are Base64-encoded without line breaks, then
	 * URL-encoded, because '+', '/' and '=' in Base64 would otherwise be altered in a form body.
	 */
	public static ServerResult syncMemberFaceToServer(byte[] udata, String uid){
		outLog("同步会员活动收藏数据到服务器", 0, Tag);
		StringBuffer sb = new StringBuffer();
		sb.append("uid=").append(uid).append("&");
		sb.append("data=").append(URLEncoder.encode(Base64.encodeToString(udata, Base64.NO_WRAP)));
		String responseData = NetUtils.doPOST("http://api.autoclub.example/user/face", sb.toString(), null);
		outLog("提交用户设定的头像URL:http://api.autoclub.example/user/face?" + sb.toString(), 0, Tag);
		Boolean result = false;
		outLog("服务器返回数据:" + responseData, 0, Tag);
		ServerResult serverResult = new ServerResult();
		try {
			JSONObject j = new JSONObject(responseData);
			result = j.getBoolean("result");
			if(result) {
				serverResult.setResult(true);
			} else {
				String returnMsg = j.getString("msg");
				serverResult.setResult(false);
				serverResult.setMsg(returnMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResult;
	}
	
	/**
	 * Treats any non-empty stored member JSON as logged in, and lazily restores
	 * BusinessInfo.memberInfo from it. A corrupt JSON still reports true, although loadMemberInfo
	 * then publishes nothing.
	 */
	public static boolean isLogined(Context icontext) {
		boolean result = false;
		String json = icontext.getSharedPreferences("GC_SHARED_PREFERENCES",
				Context.MODE_PRIVATE).getString("member_json", "");
		if (!"".equals(json)) {
			result = true;
			if (BusinessInfo.memberInfo == null) {
				loadMemberInfo(icontext, json);
			}
		}
		return result;
	}

	/**
	 * Masks a plate by keeping its first five characters, so "AB12345" becomes "AB123**". A plate
	 * shorter than five characters throws StringIndexOutOfBoundsException, and null throws
	 * NullPointerException.
	 */
	public static String carNoFilter(String carNo){
		return carNo.substring(0, 5) + "**";
	}

	/**
	 * Returns the platform's device id, which needs the READ_PHONE_STATE permission and is null on
	 * devices without telephony.
	 */
	public static String getDeviceID(Context icontext){
		TelephonyManager telephonyManager = (TelephonyManager)icontext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		return imei;
	}
	
	/**
	 * Registers the device with the server. The device id is sent as both d and t. uid is added
	 * when a member is loaded, and cen is added unless it is empty or "all". The method returns
	 * true only for a JSON reply whose result is true.
	 */
	public static boolean submitDeviceInfo(String brand, String model, String osv, String imei, String avs, String cen) {
		boolean result = false;
		StringBuffer postData = new StringBuffer();
		postData.append("d=").append(imei).append("&&");
		postData.append("m=").append(brand + " " + model).append("&&");
		postData.append("t=").append(imei).append("&&");
		postData.append("os=").append("android").append("&&");
		postData.append("ovs=").append(osv).append("&&");
		postData.append("a=").append("android").append("&&");
		postData.append("avs=").append(avs).append("&&");
		if(BusinessInfo.memberInfo != null)
			postData.append("uid=").append(BusinessInfo.memberInfo.getId()).append("&&");
		if(!TextUtils.isEmpty(cen) && (!cen.equals("all")))
			postData.append("cen=").append(cen);
		String responseData = NetUtils.doPOST("http://api.autoclub.example/user/device", postData.toString(), "UTF-8");
		outLog("respose data:" + responseData, 0, Tag);
		Boolean iRet = false;
		if(responseData != null){
			try{
				JSONObject json = new JSONObject(responseData);
				iRet = json.getBoolean("result");
				if(iRet)
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Serialises BusinessInfo.pushMessageList into a JSON array of {date, msgs:[{msg_id, time,
	 * data, context}]} and stores it through SystemConfig. The keys must match those read by
	 * loadPushMeesageWithShare. A JSONException leaves the previously stored copy unchanged.
	 */
	public static void savePushMessageToShare(Context context){	
		PushMessage pushMessage = new PushMessage();
		ArrayList<MessageBox> boxs = BusinessInfo.pushMessageList;
		if(boxs != null){
			try{
				JSONArray msgJsonArr = new JSONArray();
				MessageBox mb = new MessageBox();
				for(Iterator<MessageBox> it = BusinessInfo.pushMessageList.iterator(); it.hasNext();){
					mb = it.next();
					JSONObject mboxJson = new JSONObject();
					mboxJson.put("date", mb.getDate());
					JSONArray mesgJsonArr = new JSONArray();
					for(Iterator<PushMessage> pit = mb.getPushMessages().iterator(); pit.hasNext();){
						pushMessage = pit.next();
						JSONObject pmsgJson = new JSONObject();
						pmsgJson.put("msg_id", pushMessage.getPushTaskID());
						pmsgJson.put("time", pushMessage.getAcceptTime());
						pmsgJson.put("data", pushMessage.getMessageData());
						pmsgJson.put("context", pushMessage.getMessageContext());
						mesgJsonArr.put(pmsgJson);
					}
					mboxJson.put("msgs", mesgJsonArr);
					msgJsonArr.put(mboxJson);
				}
				SystemConfig.setMessageBox(context, msgJsonArr.toString());
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restores the saved message boxes by appending them to BusinessInfo.pushMessageList without
	 * clearing it, so it is meant to run once while the list is empty. Calling it again adds the
	 * same boxes twice.
	 */
	public static void loadPushMeesageWithShare(Context context){
		String pushMessageJsonData = SystemConfig.getMessageBox(context);
		if(!pushMessageJsonData.equals("")){
			try {
				JSONArray msgArr = new JSONArray(pushMessageJsonData);
				JSONObject mboxJsonObj = new JSONObject();
				JSONObject mesgJsonObj = new JSONObject();
				for(int i = 0; i < msgArr.length(); i++){
					mboxJsonObj = msgArr.getJSONObject(i);
					MessageBox mb = new MessageBox();
					mb.setDate(mboxJsonObj.getString("date"));
					JSONArray mesJsonArr = mboxJsonObj.getJSONArray("msgs");
					ArrayList<PushMessage> pms = new ArrayList<PushMessage>();
					for(int j = 0; j < mesJsonArr.length(); j++){
						mesgJsonObj = mesJsonArr.getJSONObject(j);
						PushMessage pm = new PushMessage();
						pm.setPushTaskID(mesgJsonObj.getString("msg_id"));
						pm.setAcceptTime(mesgJsonObj.getString("time"));
						pm.setMessageContext(mesgJsonObj.getString("context"));
						pm.setMessageData(mesgJsonObj.getString("data"));
						pms.add(pm);
					}
					mb.setPushMessages(pms);
					BusinessInfo.pushMessageList.add(mb);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports whether any network is active and, if so, its type name, such as "WIFI" or "MOBILE".
	 * The type stays unset when nothing is active.
	 */
	public static NetworkState getNetworkState(Context context){
		ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkState networkState = new NetworkState();
		if(cwjManager.getActiveNetworkInfo() == null){
			networkState.setEnable(false);
		}else{
			networkState.setEnable(true);
			networkState.setType(cwjManager.getActiveNetworkInfo().getTypeName());
		}
	    return networkState;
	}
	
	/**
	 * Files a message under today's box, in the default-locale "yyyy-MM-dd" format, keeping both
	 * boxes and messages newest first. It then persists the whole list, so each call rewrites the
	 * full stored copy.
	 */
	public static void savePushMessage(PushMessage pushMessage, Context context){
		SimpleDateFormat newData = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = newData.format(new Date());
		Iterator<MessageBox> it = BusinessInfo.pushMessageList.iterator();
		MessageBox mb = new MessageBox();
		boolean isDateHave = false;
		while(it.hasNext()){
			mb = it.next();
			// The search stops at the first box with today's date, so at most one box per day is
			// kept as long as all boxes are created here.
			if(mb.getDate().equals(dateStr)){
				isDateHave = true;
				break;
			}
		}
		if(!isDateHave){
			MessageBox newMb = new MessageBox();
			newMb.setDate(dateStr);
			ArrayList<PushMessage> newPsm = new ArrayList<PushMessage>();
			newPsm.add(0, pushMessage);
			newMb.setPushMessages(newPsm);
			BusinessInfo.pushMessageList.add(0, newMb);
		}else{
			// Removing and re-inserting at index 0 moves today's box to the front, with the new
			// message at the head of its list.
			BusinessInfo.pushMessageList.remove(mb);
			ArrayList<PushMessage> pmsg = new ArrayList<PushMessage>();
			pmsg = mb.getPushMessages();
			pmsg.add(0, pushMessage);
			mb.setPushMessages(pmsg);
			BusinessInfo.pushMessageList.add(0, mb);
		}
		savePushMessageToShare(context);
	}
	
	/**
	 * Loads a city's ads. Each ad's type decides which fields of its "d" object are read. The
	 * method returns null on a thrown request, a short reply or a parse error.
	 */
	public static ArrayList<Advertis> getClientAdvertis(String cityID, Context context){
		ArrayList<Advertis> advertisList = new ArrayList<Advertis>();
		String adData = null;
		try{
			StringBuffer sb = new StringBuffer("?cid=" + cityID);
			outLog("http://api.autoclub.example/v2/advertis/index" + sb.toString(), 0, GlobalHelper.class.getSimpleName());
			adData = NetUtils.doGET("http://api.autoclub.example/v2/advertis/index" + sb.toString(), SystemConfig.IS_DEBUG_MODE);
		}catch(Exception e){
			return null;
		}
		outLog("客户端广告数据:" + adData, 0, GlobalHelper.class.getSimpleName());
		if(adData != null && adData.length() > 2){
			try{
				JSONObject jsonObj = new JSONObject(adData);
				JSONArray adJsonArr = jsonObj.getJSONArray("a");
				if(adJsonArr.length() > 0){
					for(int i = 0; i < adJsonArr.length(); i++){
						JSONObject ajo = adJsonArr.getJSONObject(i);
						Advertis advertis = new Advertis();
						advertis.setAdImageUrl(ajo.getString("p"));
						advertis.setAdType(ajo.getString("a"));
						advertis.setStartupScreen(ajo.getBoolean("i"));
						// Types other than link, news, goods and active keep only the image, type
						// and startup flag. For a listed type, "d" and its keys are required.
						if(advertis.getAdType().equals("link")){
							advertis.setLinkUrl(ajo.getJSONObject("d").getString("link"));
						}
						if(advertis.getAdType().equals("news")){
							advertis.setNewsId(ajo.getJSONObject("d").getString("aid"));
							advertis.setNewsSite(ajo.getJSONObject("d").getString("site"));
							advertis.setNewsType(ajo.getJSONObject("d").getString("type"));
						}
						if(advertis.getAdType().equals("goods")){
							advertis.setGoodsId(ajo.getJSONObject("d").getString("gid"));
						}
						if(advertis.getAdType().equals("active")){
							advertis.setActiveId(ajo.getJSONObject("d").getString("aid"));
						}
						// A startup-screen ad is stored in SystemConfig as JSON instead of being
						// returned. With several startup ads, the last one parsed wins.
						if(advertis.isStartupScreen()){
							SystemConfig.setStartScreenAdsJsonData(context, JsonUtil.toJson(advertis));
						}else{
							advertisList.add(advertis);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				advertisList = null;
			}
		}else{
			advertisList = null;
		}
		return advertisList;
	}
	
}

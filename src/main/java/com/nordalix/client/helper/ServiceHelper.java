/*
 * Fetches service data from a remote HTTP API and turns the JSON replies into model objects. Each
 * static method builds a query string, logs the full URL, calls NetUtils.doGET with the debug flag
 * from SystemConfig, logs the raw reply and then parses it with org.json. Both methods use null to
 * signal failure: an exception while building the URL or making the request, an empty reply, or a
 * JSON error. They share no state, so they can be called in any order.
 */
package com.nordalix.client.helper;

import android.text.TextUtils;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.DealerAddressInfo;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.ServiceDetailInfo;
import com.nordalix.client.model.ServiceItemInfo;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHelper {
    /**
     * Log tag passed to GlobalHelper.outLog on the lines that log request URLs.
     */
    static final String TAG = "ServiceHelper";

    /**
     * Returns one page of partner dealers for a service, or null on failure. An empty list means
     * the server answered with result false, or sent no partners. Only the service name, key and
     * area are URL-encoded. For example, pageNo 2, pageMaxItemLimit 10, cityID "5" and
     * _serviceName "wash" give "?page=2&per=10&c=5&s=wash" before any optional parameters are
     * added.
     */
    public static ArrayList<DealerInfo> getServiceDealerList(String _key, String cityID, String _serviceName, String area, String jin, String wei, String recommend,int pageNo, int pageMaxItemLimit)  {
        ArrayList<DealerInfo> dealerInfos = new ArrayList<DealerInfo>();
        String strJson = "";
        try{
            StringBuffer sb = new StringBuffer("?page=" + pageNo + "&per=" + pageMaxItemLimit+"&c="+cityID+"&s="+ URLEncoder.encode(_serviceName));
            // Optional filters are appended only when they are non-empty. Coordinates need both
            // jin and wei; if either is empty, neither is sent.
            if(!TextUtils.isEmpty(_key)){
               sb.append("&key=").append(URLEncoder.encode(_key));
            }
            if(!TextUtils.isEmpty(jin) && !TextUtils.isEmpty(wei)){
                sb.append("&j=").append(jin).append("&w=").append(wei);
            }
            if(!TextUtils.isEmpty(area)){
                sb.append("&a=").append(URLEncoder.encode(area));
            }
            // recommend must not be null: a null value throws here, inside the try, and the method
            // then returns null.
            if(recommend.equals("yes")){
                sb.append("&re=").append("yes");
            }
            GlobalHelper.outLog("http://api.service.example/v2/service/partnersForCenter" + sb.toString(), 0, TAG);
            strJson = NetUtils.doGET("http://api.service.example/v2/service/partnersForCenter" + sb.toString(), SystemConfig.IS_DEBUG_MODE);
        }catch (Exception e){
              return null;
        }

        GlobalHelper.outLog("服务商家列表JSON数据:"+strJson, 0, GlobalHelper.class.getSimpleName());
        // An empty reply counts as failure and returns null. A reply whose result flag is false
        // yields the empty list instead.
        if(!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                boolean code=jsonObject.getBoolean("result");
                if(code){
                    JSONArray jsonArray = jsonObject.getJSONArray("partners");
                    // A missing key in any partner makes getString or getInt throw. That discards
                    // the whole page and returns null, rather than skipping that one entry.
                    if(jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            DealerInfo dealerInfo = new DealerInfo();
                            dealerInfo.setDid(jsonObj.getString("i"));
                            dealerInfo.setDealerShortName(jsonObj.getString("n"));
                            dealerInfo.setRecommend(jsonObj.getInt("v"));
                            dealerInfo.setAddress(jsonObj.getString("a"));
                            dealerInfo.setJing(jsonObj.getString("j"));
                            dealerInfo.setWei(jsonObj.getString("w"));
                            // Distance is optional: an absent or JSON-null "d" becomes the empty
                            // string instead of throwing.
                            dealerInfo.setDistance(!jsonObj.isNull("d") ? jsonObj.getString("d") : "");
                            JSONArray  jarray= jsonObj.getJSONArray("p");
                            // Only the first price object is read, and an empty "p" array throws,
                            // so the whole call returns null. servicePrice[0] holds "m" and
                            // servicePrice[1] holds "s".
                            JSONObject  priceObj= jarray.getJSONObject(0);
                            double[] servicePrice = new double[]{priceObj.getDouble("m"),priceObj.getDouble("s")};

                            dealerInfo.setServicePrice(servicePrice);
                            dealerInfos.add(dealerInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }

        return dealerInfos;
    }

    /**
     * 根据服务类型，门店Id查询服务详情
     * @param serviceName 服务类型
     * @param dealerID 门店Id
     * @return 服务详情，请求失败或解析出错时返回null
     */
    public static ServiceDetailInfo getServiceDetail(String serviceName,String dealerID){
        // Builds the detail for one dealer and service: opening time, shop addresses with
        // positions, and service items. dealerID is sent unchanged, while serviceName is
        // URL-encoded.
        ServiceDetailInfo serviceDetailInfo = new ServiceDetailInfo();
        String strJson = "";
        try{
            StringBuffer sb = new StringBuffer("?id=" + dealerID+"&s="+URLEncoder.encode(serviceName));
            GlobalHelper.outLog("http://api.service.example/v2/service/detailOfPartnerForCenter" + sb.toString(), 0, TAG);
            strJson = NetUtils.doGET("http://api.service.example/v2/service/detailOfPartnerForCenter" + sb.toString(), SystemConfig.IS_DEBUG_MODE);
        } catch(Exception e){
            return null;
        }
        GlobalHelper.outLog("服务详情JSON数据:"+strJson, 0, GlobalHelper.class.getSimpleName());
        if(!TextUtils.isEmpty(strJson)){
             try{
                  JSONObject jsonObject = new JSONObject(strJson);
                  boolean code=jsonObject.getBoolean("result");
                  if(code){
                      JSONObject detailJsonObj= jsonObject.getJSONObject("detail");
                      // "t" is read before either array, so a missing opening time fails the whole
                      // parse and returns null.
                      serviceDetailInfo.setOpeningTime(detailJsonObj.getString("t"));

                      JSONArray shopJsonArr = detailJsonObj.getJSONArray("c");
                      // With an empty "c" array, the shop list on the detail object is left unset
                      // rather than set to an empty list.
                      if(shopJsonArr.length() > 0){
                           ArrayList<DealerAddressInfo> dealerAdderssInfos = new ArrayList<DealerAddressInfo>();
                           for (int i = 0; i < shopJsonArr.length(); i++) {
                                JSONObject jsonObj = shopJsonArr.getJSONObject(i);
                                DealerAddressInfo addressInfo = new DealerAddressInfo();
                                addressInfo.setAddress(jsonObj.getString("a"));
                                addressInfo.setPhone(jsonObj.getString("p"));
                                addressInfo.setShopID(jsonObj.getString("i"));
                                JSONArray posJsonArr = jsonObj.getJSONArray("g");
                                 // "g" is used as a coordinate pair only when it has exactly two
                                 // entries, with index 0 going to jin and index 1 to wei. Any
                                 // other length leaves both unset, and the shop is still added.
                                 if(posJsonArr.length() == 2){
                                     addressInfo.setJin(posJsonArr.getString(0));
                                     addressInfo.setWei(posJsonArr.getString(1));
                                 }
                                 dealerAdderssInfos.add(addressInfo);
                            }
                            serviceDetailInfo.setDealerAdderssInfos(dealerAdderssInfos);
                       }

                       JSONArray srvSubItemJsonArr = detailJsonObj.getJSONArray("s");
                        // The filled detail is returned only from inside this branch, when "s" has
                        // at least one item. A false result flag or an empty "s" array reaches the
                        // final return null.
                        if(srvSubItemJsonArr.length() > 0){
                            ArrayList<ServiceItemInfo> serviceItemInfos = new ArrayList<ServiceItemInfo>();
                            for (int i = 0; i < srvSubItemJsonArr.length(); i++) {
                                JSONObject jsonObj = srvSubItemJsonArr.getJSONObject(i);
                                ServiceItemInfo serviceItemInfo = new ServiceItemInfo();
                                serviceItemInfo.setServiceID(jsonObj.getString("i"));
                                serviceItemInfo.setMemberPrice(jsonObj.getString("p"));
                                serviceItemInfo.setServiceDesc(jsonObj.getString("d"));
                                serviceItemInfo.setServiceName(jsonObj.getString("n"));
                                serviceItemInfo.setPayment(jsonObj.getBoolean("paymentable"));
                                serviceItemInfo.setSrcPrice(jsonObj.getString("s"));
                                serviceItemInfos.add(serviceItemInfo);
                            }

                            serviceDetailInfo.setServiceItemInfos(serviceItemInfos);

                            return serviceDetailInfo;
                        }
                    }
                }catch(JSONException je){
                     je.printStackTrace();
                     return null;
               }
        } else{
            return null;
         }


     return null;
   }
}

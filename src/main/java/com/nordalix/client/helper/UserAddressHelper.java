/*
 * Loads and deletes a user's delivery addresses through a remote HTTP API. Both methods build a
 * query from the user id, log the URL, send a GET through NetUtils and read the "result" flag from
 * the JSON reply with org.json. They keep no state between calls.
 */
package com.nordalix.client.helper;

import android.text.TextUtils;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.UserAddress;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User收货地址帮助类
 */
public class UserAddressHelper {

    /**
     * 获取用户收货地址
     * @param uid 用户id
     * @return 返回用户地址列表数据
     */
    public static ArrayList<UserAddress> getUserAddressList(String uid)  {
        // Returns the parsed addresses. It returns null on a request failure, an empty or
        // too-short reply, or a JSON error, and an empty list when result is false or "data" is
        // empty.
        ArrayList<UserAddress> userAddresses = new ArrayList<UserAddress>();

        StringBuffer sb = new StringBuffer();
        String responseData = null;
        try {
            // An empty uid sends the request with no query string at all.
            if (!TextUtils.isEmpty(uid)){
                sb.append("?uid=").append(uid);
            }
            GlobalHelper.outLog("http://api.service.example/v2/user/addresses" + sb.toString(), 0,UserAddressHelper.class.getSimpleName());
            responseData = NetUtils.doGET("http://api.service.example/v2/user/addresses" + sb.toString(), SystemConfig.IS_DEBUG_MODE);
        } catch (Exception e) {
            return null;
        }

        GlobalHelper.outLog("用户地址列表JSON数据:" + responseData, 0, UserAddressHelper.class.getSimpleName());
        // Replies of two characters or fewer, such as "{}", count as failure and return null
        // before any parsing.
        if (!TextUtils.isEmpty(responseData) && responseData.length() > 2) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                boolean code = jsonObject.getBoolean("result");
                if (code) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            UserAddress userAddress = new UserAddress();
                            userAddress.setId(jsonObj.getString("id"));
                            userAddress.setContact(jsonObj.getString("name"));
                            userAddress.setPhone(jsonObj.getString("phone"));
                            userAddress.setAddress(jsonObj.getString("address"));
                            userAddress.setPost(jsonObj.getString("post_code"));
                            // A missing field in any entry throws, and the whole list then becomes
                            // null instead of that one address being skipped.
                            userAddress.setDefault(jsonObj.getBoolean("default"));
                            userAddresses.add(userAddress);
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

        return userAddresses;
    }

    /**
     * 根据地址id删除地址
     * @param uid 用户Id
     * @param aid 地址Id
     * @return 返回true或false
     */
    public static boolean delAddress(String uid,String aid){
        // Returns the server's "result" flag for deleting address aid of user uid, with false also
        // meaning failure.
        StringBuffer sb = new StringBuffer();
        sb.append("?uid=").append(uid);
        sb.append("&&aid=").append(aid);
        String responseData = "";
        try {
            GlobalHelper.outLog("删除用户收货地址URL:http://api.service.example/v2/user/deladdress" + sb.toString(), 0, UserAddressHelper.class.getSimpleName());
            // A failed request is only logged. responseData then stays "", the parse below throws,
            // and the method returns false.
            responseData = NetUtils.doGET("http://api.service.example/v2/user/deladdress" + sb.toString(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Boolean result = false;
        GlobalHelper.outLog("服务器返回数据:" + responseData, 0, UserAddressHelper.class.getSimpleName());
        try {
            // A parse error or a missing "result" key also returns false, so a false answer cannot
            // tell a refusal from a failure.
            JSONObject jsonObject = new JSONObject(responseData);
            result = jsonObject.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }



}

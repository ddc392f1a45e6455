/*
 * Runs one background thread for the life of the service. Every five minutes it checks the network
 * and, when the network is up, asks the server over HTTP for messages addressed to this device.
 * The thread and the service share the volatile isRun flag: onCreate sets it and starts the
 * thread, and onDestroy clears it and interrupts the thread so the loop ends. When messages
 * arrive, the thread clears the home screen's message flag through a static handler and shows each
 * message as a notification with a "private|" prefix.
 */
package com.nordalix.client.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.nordalix.client.BaseService;
import com.nordalix.client.HomeActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.NetworkState;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端私有消息通知服务.在前台展示给用户消息.
 * 
 * 
 */
public class PrivateMessageService extends BaseService {

    /**
     * 消息线程是否继续运行
     */
    public volatile boolean isRun = true;

    /**
     * Created and started in onCreate; onDestroy calls interrupt on it without a null check, so it
     * relies on onCreate having run.
     */
    private MessageThread messageThread = null;

    public PrivateMessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        messageThread = new MessageThread();
        isRun = true;
        messageThread.start();
    }

    @Override
    public void onDestroy() {
        isRun = false;
        // The interrupt cuts the five-minute sleep short, so the loop sees isRun as false at once
        // and exits instead of waiting out the sleep.
        messageThread.interrupt();
        GlobalHelper.outLog("*客户端用户强制停止了服务!", 1, PrivateMessageService.class.getSimpleName());
    }

    /**
     * 从服务器获取客户端私有消息。请求或解析失败时返回null。
     */
    private ArrayList<String> getServerMessage() {
        String message = null;
        ArrayList<String> msgList = new ArrayList<String>();
        try {

            StringBuffer sb = new StringBuffer("");
            TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            String deviceid = tm.getDeviceId();
            // The device id is the only value sent; it is appended to the request path as /d/<id>.
            sb.append("/d/").append(deviceid);

            message = NetUtils.doGET("http://mq.pushhost.example/api/get" + sb.toString(),
                    SystemConfig.IS_DEBUG_MODE);

        } catch (Exception e) {
            return null;
        }

        GlobalHelper.outLog("客户端私有消息JSON数据:" + message, 0,
                GlobalHelper.class.getSimpleName());

        // A failed request, a reply of two characters or fewer such as "{}", and any JSON error
        // (including a missing "r" key, or a missing "m" key when "r" is "1") all give null. A
        // reply whose "r" is not "1", or whose "m" array is empty, gives an empty list instead.
        if (message != null && message.length() > 2) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getString("r").equals("1")) {

                    JSONArray msgJSONArray = jsonObject.getJSONArray("m");

                    if (msgJSONArray.length() > 0) {
                        for (int i = 0; i < msgJSONArray.length(); i++) {
                            String msg = msgJSONArray.getString(i);
                            msgList.add(msg);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                msgList = null;
            }

        } else {
            msgList = null;
        }

        return msgList;
    }

    /**
     * 私有消息轮询线程
     * 
     * 
     */
    class MessageThread extends Thread {
        public void run() {
            while (isRun) {
                GlobalHelper.outLog("正在获取客户端私有消息", 1,
                        PrivateMessageService.class.getSimpleName());

                NetworkState networkState = GlobalHelper.getNetworkState(PrivateMessageService.this);

                if (networkState.isEnable()) {
                    GlobalHelper.outLog("客户端网络连接正常,开始执行...", 1,
                            PrivateMessageService.class.getSimpleName());

                    ArrayList<String> serverMsgs = getServerMessage();

                    // Both null and an empty list skip the update, so the home flag changes only
                    // when at least one message arrived.
                    if (serverMsgs != null && serverMsgs.size() > 0) {
                        // 通知首页更新消息标记
                        if (HomeActivity.hideMsgFlagHandle != null) {
                            Message message = new Message();
                            // false is the value posted to the home screen handler; this step is
                            // skipped when that handler is not set.
                            message.obj = false;
                            HomeActivity.hideMsgFlagHandle.sendMessage(message);
                        }

                        for (String msg : serverMsgs) {
                            msg = "private|" + msg;
                            showMsgToNotification(msg);
                        }
                    }

                } else {
                    GlobalHelper.outLog("客户端未连接网络,中止本次任务.", 1,
                            PrivateMessageService.class.getSimpleName());
                }

                try {
                    GlobalHelper.outLog("私有消息获取服务线程休眠5分钟后继续执行.", 1,
                            PrivateMessageService.class.getSimpleName());
                    // 300000 ms is 5 × 60 × 1000, which is five minutes. The sleep also runs when
                    // the network was down, so the next check is five minutes away in that case
                    // too.
                    Thread.sleep(300000L); // 休眠5分钟
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

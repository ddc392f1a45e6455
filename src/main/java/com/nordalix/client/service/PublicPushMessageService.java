/*
 * Keeps an MQTT connection to a fixed broker, subscribed to a public topic, a per-device topic and
 * the topic of the user's current city, and shows every arriving message as a notification.
 * onCreate fills the two fixed topics and installs the static handler; each onStart connects on a
 * new thread. Lost or failed connections hand over to a single reconnect thread that retries every
 * 30 seconds until it connects and subscribes again. The client and its options are static, so all
 * instances of the service share them, and the reconnect flags keep two retry loops from running
 * at once. Messages on the per-device topic are also acknowledged by publishing a reply.
 */
package com.nordalix.client.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nordalix.client.BaseService;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.City;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT推送服务
 * 
 * 
 */
public class PublicPushMessageService extends BaseService {

    public static final String TAG = "PublicPushMessageService";

    /**
     * Static and replaced on every connect(); the reconnect loop reuses whichever instance was
     * built last.
     */
    private static MqttClient mqttClient;
    private static MqttConnectOptions connectOptions;
    /**
     * True while a reconnect loop runs. startReConnect reads and sets it under a lock, so only one
     * loop is started.
     */
    public volatile boolean reConnectThreadIsStated = false;
    /**
     * The reconnect loop's condition; clearing it in onDestroy or after a successful reconnect
     * makes the loop stop at its next check.
     */
    public volatile boolean isReConnect = false;
    /**
     * Index 0 holds the public topic and index 1 the device topic; both are subscribed together on
     * each connect.
     */
    private String[] topics = new String[2];

    /**
     * Set in onCreate. Any message sent to it, whatever its content, runs the city subscription
     * again.
     */
    public static Handler subscribeCityTopicHandler; // 订阅城市主题。

    /**
     * Service连接的地址
     */
    public static final String BROKER_URL = "tcp://mb.pushhost.example:1883";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initTopics();

        handler();
    }

    /**
     * 初始化推送主题列表
     */
    private void initTopics() {
        topics[0] = MessageTopic.PUBLIC_MESSAGE_TOPIC;
        // With a clientID of abc, topic 1 becomes Android/abc, so each device listens on a topic
        // of its own; clientID comes from BaseService.
        topics[1] = MessageTopic.ANDROID_MESSAGE_TOPIC.replace("{DEVICE_ID}", clientID);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        isReConnect = true;
        // 启动服务需要再线程中启动，避免阻塞整个service
        new Thread() {
            public void run() {
                connect();
            }
        }.start();

        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        GlobalHelper.outLog("*客户端用户强制停止了服务!", 1,
                PublicPushMessageService.class.getSimpleName());
        // 销毁时关闭连接
        isReConnect = false;
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                // A quiesce timeout of 0 disconnects at once without waiting for work in progress;
                // failures are only logged.
                mqttClient.disconnect(0);
            }
        } catch (MqttException e) {
            GlobalHelper.outLog("断开消息代理服务器异常:" + e.getMessage(),
                    0, TAG);
        }
    }

    public void connect() {
        try {
            connectOptions = new MqttConnectOptions();
            // 心跳间隔20秒
            connectOptions.setKeepAliveInterval(20);
            // With clean session off, the broker keeps this client id's subscriptions and queued
            // messages across reconnects.
            connectOptions.setCleanSession(false);

            // Any earlier client is disconnected and closed before the static field points to a
            // new one, so the old instance is not left open.
            if (mqttClient != null) {
                try {
                    if (mqttClient.isConnected()) {
                        mqttClient.disconnect(0);
                    }
                    mqttClient.close();
                } catch (MqttException e) {
                    GlobalHelper.outLog("断开消息代理服务器异常:" + e.getMessage(),
                            0, TAG);
                }
            }

            // Message state is kept in memory only, so none of it survives a restart of the
            // process.
            mqttClient = new MqttClient(BROKER_URL, clientID, new MemoryPersistence());

            // 设置回调,当接受到PUSH消息时触发
            mqttClient.setCallback(new MqttCallback() {

                /**
                 * 收到消息
                 */
                @Override
                public void messageArrived(String mqttTopic, MqttMessage mqttMessage)
                        throws Exception {
                    String pushMsg = new String(mqttMessage.getPayload());

                    GlobalHelper.outLog("客户端接收到PUSH消息[" + messageNotificationID + "]:["
                            + pushMsg + "],主题:" + mqttTopic, 0,
                            TAG);

                    // 显示消息
                    showMsgToNotification(pushMsg);

                    // 传送PUSH接收状态
                    if (mqttTopic.indexOf("Android") >= 0) {
                        // The topic check uses indexOf, so any topic that contains Android counts.
                        // A payload of T|42 gives backTopic T and backMessage 42|clientID; the
                        // payload needs at least one '|' for message[1] to exist.
                        String[] message = pushMsg.split("\\|");
                        String backTopic = message[0];
                        String backMessage = message[1] + "|" + clientID;

                        publishToTopic(backTopic, backMessage);

                        GlobalHelper.outLog("发送消息接收状态到:" + backTopic + ",PUSH任务ID:" + backMessage,
                                0, TAG);
                    }

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    GlobalHelper.outLog("消息服务器连接丢失,启动重连线程...", 0, TAG);

                    // Hands over to the single reconnect loop instead of reconnecting on the
                    // callback thread.
                    startReConnect();
                }
            });
            mqttClient.connect(connectOptions);

            // Subscriptions are made only after a successful connect, and the city topic is added
            // after the two fixed topics.
            if (mqttClient.isConnected()) {
                GlobalHelper.outLog("消息服务器连接成功,订阅消息主题...", 0, TAG);

                mqttClient.subscribe(topics);

                GlobalHelper.outLog("订阅消息主题完成.消息主题:" + topicsToString(), 0, TAG);

                subscribeCityTopic();

            } else {
                GlobalHelper.outLog("消息服务器连接失败,启动重连线程...", 0, TAG);
                startReConnect();
            }
        } catch (MqttException e) {
            GlobalHelper.outLog("消息服务器连接异常,启动重连线程..." + e.getMessage(), 0,
                    TAG);
            e.printStackTrace();
            startReConnect();
        }

    }

    /**
     * 获取网络状态
     * 
     * @param paramContext 上下文对象
     * @return 网络是否可用
     */
    public boolean getNetworkState(Context paramContext) {
        ConnectivityManager cwjManager = (ConnectivityManager) paramContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true whenever an active network exists, without looking at its connected state.
        if (cwjManager.getActiveNetworkInfo() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开启重连
     */
    class ReConnectionRunnable implements Runnable {

        @Override
        public void run() {
            reConnectThreadIsStated = true;
            int connTotal = 1;
            while (isReConnect) {
                GlobalHelper.outLog("正在重新连接MQTT代理服务器...第" + connTotal + "次",
                        0, TAG);

                if (getNetworkState(PublicPushMessageService.this)) {

                    try {
                        // If no client or options exist yet, both flags are cleared first so that
                        // connect() can start a fresh loop if it fails; this thread then ends.
                        if (mqttClient == null || connectOptions == null) {
                            reConnectThreadIsStated = false;
                            isReConnect = false;
                            connect();
                            return;
                        }
                        // Reuses the last client and options instead of building new ones, so the
                        // callback set in connect() stays in place.
                        mqttClient.connect(connectOptions);

                        if (mqttClient.isConnected()) {
                            GlobalHelper.outLog("重连成功!", 0, TAG);
                            mqttClient.subscribe(topics);

                            GlobalHelper.outLog("订阅消息主题完成.消息主题:" + topicsToString(),
                                    0, TAG);

                            // 订阅城市主题
                            subscribeCityTopic();

                            // Both flags are cleared on success, so a later connectionLost can
                            // start a new loop.
                            reConnectThreadIsStated = false;
                            isReConnect = false;
                            break;
                        }

                    } catch (MqttSecurityException e) {
                        GlobalHelper.outLog("重连发生安全异常,重连线程休眠30秒..." + e.getMessage(),
                                0, TAG);
                    } catch (MqttException e) {
                        GlobalHelper.outLog("重连发生异常,重连线程休眠30秒..." + e.getMessage(),
                                0, TAG);
                    } catch (Exception e) {
                        GlobalHelper.outLog("重连发生异常,重连线程休眠30秒..." + e.getMessage(),
                                0, TAG);
                    }

                } else {
                    GlobalHelper.outLog("网络不可用,休眠30秒后重试...", 0, TAG);
                }

                try {
                    // 1000 × 30 ms is 30 seconds. An interrupt only shortens this wait and does
                    // not end the loop.
                    Thread.sleep(1000 * 30); // 休眠30秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                connTotal++;
            }
        }
    }

    public void handler() {
        // The no-argument Handler binds to the looper of the thread that runs onCreate, so
        // subscribeCityTopic runs on that thread for each message.
        subscribeCityTopicHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                subscribeCityTopic();
            }
        };
    }

    /**
     * 订阅城市主题。
     */
    private void subscribeCityTopic() {
        // Each city in the map maps to a topic FirstCar/<pinyin>. Only the city whose id equals
        // the saved city id is subscribed, and all the others are unsubscribed, so switching
        // cities drops the old topic. For a city with pinyin hangzhou, the topic is
        // FirstCar/hangzhou.
        String cityID = SystemConfig.getCityID(this);
        try {
            // An empty city map is treated like a lost connection: it also starts the reconnect
            // loop.
            if (mqttClient != null && mqttClient.isConnected()
                    && BusinessInfo.cityMap.size() > 0) {
                City city = new City();
                String cityCode = null;

                for (Iterator<City> iterator = BusinessInfo.getCityMap().values().iterator(); iterator
                        .hasNext();) {
                    city = iterator.next();
                    cityCode = MessageTopic.CITY_MESSAGE_TOPIC.replace("{CITY}", city.getCityPinyin());
                    if (cityID.equals(city.getId())) {
                        mqttClient.subscribe(cityCode);
                        GlobalHelper.outLog("订阅城市公共消息主题:" + cityCode, 0,
                                TAG);
                    } else {
                        mqttClient.unsubscribe(cityCode);
                        GlobalHelper.outLog("取消订阅城市公共消息主题:" + cityCode,
                                0, TAG);
                    }
                }
            } else {
                GlobalHelper.outLog("mqtt client 未连接,启动重连接", 0, TAG);
                startReConnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按主题发送MQTT消息
     * 
     * @param topicName 主题名字
     * @param message 消息内容
     * @throws MqttException
     */
    private void publishToTopic(String topicName, String message) throws MqttException {

        // When the client is not connected, the message is dropped after a log line; nothing is
        // kept for later.
        if (mqttClient != null && mqttClient.isConnected()) {

            MqttMessage mqttMessage = new MqttMessage(message.getBytes());

            MqttTopic msgTopic = mqttClient.getTopic(topicName);

            msgTopic.publish(mqttMessage);

        } else {
            GlobalHelper.outLog("没有连接消息代理服务器,无法发布", 0, TAG);
        }

    }

    /**
     * 将订阅的主题转换为字符串
     * 
     * @return 主题字符串
     */
    private String topicsToString() {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < topics.length; i++) {

            sb.append(topics[i]);

            // The comma goes only between items, giving for example
            // FirstCar/PublicMessage,Android/abc.
            if (i < topics.length - 1) {
                sb.append(",");
            }

        }

        return sb.toString();
    }

    /**
     * 启动重连接线程
     */
    private void startReConnect() {

        // Checking and setting the flag inside one synchronized block keeps two callers, such as
        // connectionLost and subscribeCityTopic, from both starting a loop.
        synchronized (this) {
            if (!reConnectThreadIsStated) {
                GlobalHelper.outLog("启动重连接线程", 0, TAG);
                reConnectThreadIsStated = true;
                isReConnect = true;
                new Thread(new ReConnectionRunnable()).start();
            } else {
                GlobalHelper.outLog("重连线程已经启动!", 0, TAG);
            }
        }

    }
}

package com.nordalix.client.service;

/**
 * 消息代理服务器信息
 * 
 * 
 */
public class MessageTopic {

	/**
	 * 按城市推送的消息主题.<br>
	 */
	public static final String CITY_MESSAGE_TOPIC = "FirstCar/{CITY}";

	/**
	 * 公共消息主题.<br>
	 */
	public static final String PUBLIC_MESSAGE_TOPIC = "FirstCar/PublicMessage";

	/**
	 * 按设备推送消息主题(用于发送接收状态).<br>
	 */
	public static final String ANDROID_MESSAGE_TOPIC = "Android/{DEVICE_ID}";

}

package com.nordalix.client.service;

/**
 * 用于区分该推送消息是否需要以弹框形式来展示该消息
 * 
 * 
 */
public class PushMessageType {

    /**
     * 弹框消息
     */
    public static final String MSG_TYPE_POP = "00";

    /**
     * 跳转消息
     */
    public static final String MSG_TYPE_JUMP = "01";

}

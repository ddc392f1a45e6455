/*
 * Flat record of one push message: topic, task id, type and trigger-action codes, body text, four
 * generic arguments, a data packet and the time it was received. All fields are Strings that are
 * never converted, so codes and acceptTime stay exactly as supplied, and each field starts null.
 */
package com.nordalix.client.model;

/**
 * PushMessage用来保存消息中心有关推送消息的各个字段
 *
 */
public class PushMessage {
	private String pushServerTopic; //推送消息主题
	private String pushTaskID; //推送任务ID
	/**
	 * The type code and the trigger-action code are held separately; setting one never changes the
	 * other.
	 */
	private String messageTypeNo; //推送消息类型编码
	private String messageContext; //推送消息正文
	private String messageTriggerActionNo; //推送消息触发动作编码
	/**
	 * arg1 to arg4 are untyped slots with no meaning assigned in this class, and each starts null.
	 */
	private String arg1; //参数1
	private String arg2; //参数2
	private String arg3; //参数3
	private String arg4; //参数4
	/**
	 * messageData is separate from the four args and from the body text; nothing here keeps them
	 * consistent.
	 */
	private String messageData; //推送参数数据包
	private String acceptTime; //接收推送时间
	
	public String getPushServerTopic() {
		return pushServerTopic;
	}
	public void setPushServerTopic(String pushServerTopic) {
		this.pushServerTopic = pushServerTopic;
	}
	public String getPushTaskID() {
		return pushTaskID;
	}
	public void setPushTaskID(String pushTaskID) {
		this.pushTaskID = pushTaskID;
	}
	public String getMessageTypeNo() {
		return messageTypeNo;
	}
	public void setMessageTypeNo(String messageTypeNo) {
		this.messageTypeNo = messageTypeNo;
	}
	public String getMessageContext() {
		return messageContext;
	}
	public void setMessageContext(String messageContext) {
		this.messageContext = messageContext;
	}
	public String getMessageTriggerActionNo() {
		return messageTriggerActionNo;
	}
	public void setMessageTriggerActionNo(String messageTriggerActionNo) {
		this.messageTriggerActionNo = messageTriggerActionNo;
	}
	public String getArg1() {
		return arg1;
	}
	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}
	public String getArg2() {
		return arg2;
	}
	public void setArg2(String arg2) {
		this.arg2 = arg2;
	}
	public String getArg3() {
		return arg3;
	}
	public void setArg3(String arg3) {
		this.arg3 = arg3;
	}
	public String getArg4() {
		return arg4;
	}
	public void setArg4(String arg4) {
		this.arg4 = arg4;
	}
	public String getMessageData() {
		return messageData;
	}
	public void setMessageData(String messageData) {
		this.messageData = messageData;
	}
	public String getAcceptTime() {
		return acceptTime;
	}
	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}
}

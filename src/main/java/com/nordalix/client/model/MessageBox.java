/*
 * Groups push messages under one date string; the list is kept by reference and stays null until
 * setPushMessages is called.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

public class MessageBox {
	private String date;// 日期
	private ArrayList<PushMessage> pushMessages;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<PushMessage> getPushMessages() {
		return pushMessages;
	}

	public void setPushMessages(ArrayList<PushMessage> pushMessages) {
		this.pushMessages = pushMessages;
	}
}

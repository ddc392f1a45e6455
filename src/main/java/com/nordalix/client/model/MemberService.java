/*
 * Holds a member's service data as three lists plus the id of the card currently selected. Setters
 * keep the list passed in, not a copy, so changes made through a getter's result show up here too.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 会员服务卡
 */
public class MemberService {

	private ArrayList<Service> serviceList; // 服务列表
	private ArrayList<ServiceCard> cardList; // 服务卡列表
	/**
	 * Each entry is a raw String array; this class does not define its element layout.
	 */
	private ArrayList<String[]> cardServiceRelation; // 服务卡服务关系
	private String currentCardID; // 当前服务卡ID

	public ArrayList<Service> getServiceList() {
		return serviceList;
	}

	public void setServiceList(ArrayList<Service> serviceList) {
		this.serviceList = serviceList;
	}

	public ArrayList<ServiceCard> getCardList() {
		return cardList;
	}

	public void setCardList(ArrayList<ServiceCard> cardList) {
		this.cardList = cardList;
	}

	public ArrayList<String[]> getCardServiceRelation() {
		return cardServiceRelation;
	}

	public void setCardServiceRelation(ArrayList<String[]> cardServiceRelation) {
		this.cardServiceRelation = cardServiceRelation;
	}

	public String getCurrentCardID() {
		return currentCardID;
	}

	public void setCurrentCardID(String currentCardID) {
		this.currentCardID = currentCardID;
	}

}

/*
 * Groups one day's TravelPhoto items under a day string; the list is kept by reference.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 行程记录 一天内
 */
public class TravelDayPhotos {

	/**
	 * The field is capitalised as Day; its accessors are getDay and setDay.
	 */
	private String Day; // 哪一天
	private ArrayList<TravelPhoto> travelPhotos; // 这一天的照片列表

	public String getDay() {
		return Day;
	}

	public void setDay(String day) {
		Day = day;
	}

	public ArrayList<TravelPhoto> getTravelPhotos() {
		return travelPhotos;
	}

	public void setTravelPhotos(ArrayList<TravelPhoto> travelPhotos) {
		this.travelPhotos = travelPhotos;
	}
}

/*
 * Travel record held as per-day photo groups plus a JSON string of photo URLs; the two are set
 * separately and are not kept in sync.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 行程记录
 */
public class TravelModel {

	private ArrayList<TravelDayPhotos> travelPhotos;// 按天分组的行程记录
	private String json;//照片的URL的JSON
	public ArrayList<TravelDayPhotos> getTravelPhotos() {
		return travelPhotos;
	}

	public void setTravelPhotos(ArrayList<TravelDayPhotos> travelPhotos) {
		this.travelPhotos = travelPhotos;
	}
	
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}

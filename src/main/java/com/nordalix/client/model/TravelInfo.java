/*
 * Holds one travel note's ID and title as plain strings, read and written through its getters and
 * setters.
 */
package com.nordalix.client.model;

/**
 * 游记
 */
public class TravelInfo {

	private String travelID; // 游记ID
	private String travelName; // 游记标题

	public String getTravelID() {
		return travelID;
	}

	public void setTravelID(String travelID) {
		this.travelID = travelID;
	}

	public String getTravelName() {
		return travelName;
	}

	public void setTravelName(String travelName) {
		this.travelName = travelName;
	}
}

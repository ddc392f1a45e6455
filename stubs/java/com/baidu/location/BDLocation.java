/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served).
 * Written from its callers in the app; only the members they read.
 */
package com.baidu.location;

/**
 * One location result. A failed fix holds Double.MIN_VALUE as latitude and longitude and no
 * province or address, as the callers expect of a failure.
 */
public class BDLocation {

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String province;
	private String addrStr;

	BDLocation() {
	}

	BDLocation(double latitude, double longitude, String province, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getAddrStr() {
		return addrStr;
	}
}

/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKGeneralListener (the SDK is not served).
 * Written from its callers in the app; only the members they implement.
 */
package com.baidu.mapapi;

/**
 * Hears about the map engine's network and key state.
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}

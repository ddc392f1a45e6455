/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (the SDK is not
 * served). Written from its callers in the app; only the members they use.
 */
package com.baidu.location;

/**
 * Receives the fixes a {@link LocationClient} delivers, on the main thread.
 */
public interface BDLocationListener {

	/**
	 * A location fix, or the failure result when the device has no location.
	 */
	void onReceiveLocation(BDLocation location);

	/**
	 * A point-of-interest result. This stand-in never sends one.
	 */
	void onReceivePoi(BDLocation poiLocation);
}

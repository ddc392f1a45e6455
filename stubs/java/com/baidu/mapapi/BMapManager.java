/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.BMapManager (the SDK is not served). Written
 * from its callers in the app; only the members they call.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine. The stand-in's map draws locally, so there is no key to check and no network
 * state to report: init keeps what it is given and succeeds.
 */
public class BMapManager {

	private final Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}
}

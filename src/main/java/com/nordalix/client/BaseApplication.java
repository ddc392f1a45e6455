/*
 * Application subclass that stores itself in a static field when created, so static code such as
 * the map listener can reach an application context without being handed one. The map engine field
 * starts as null and is filled in by the first map screen that needs it.
 */
package com.nordalix.client;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nordalix.client.helper.GlobalHelper;

/**
 * 应用程序对象：保存全局共用的百度地图引擎。
 */
public class BaseApplication extends Application {

	private static BaseApplication mInstance = null;

	/** 百度地图引擎，第一次显示地图时建立并初始化 */
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity is created, so getInstance returns null only before this point.
		mInstance = this;
	}

	public static BaseApplication getInstance() {
		return mInstance;
	}

	/**
	 * 地图引擎的事件监听：网络错误与授权(KEY)错误时提示用户。
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			GlobalHelper.outLog("地图网络状态错误:" + iError, -1, BaseApplication.class.getName());
			// The null check covers a callback arriving while no instance has been stored yet.
			if (mInstance != null) {
				GlobalHelper.outScreenMessage(mInstance, "网络出错,地图无法加载!", Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			GlobalHelper.outLog("地图授权错误:" + iError, -1, BaseApplication.class.getName());
			if (mInstance != null) {
				GlobalHelper.outScreenMessage(mInstance, "地图授权验证失败,地图无法使用!",
						Toast.LENGTH_LONG);
			}
		}
	}
}

/*
 * Splash screen that schedules a delayed move to the home screen and, in the meantime, tries to
 * show a stored ad image. onCreate runs init and handler before loadStartAds and the timer,
 * because those read the ad JSON and the handlers. The timer and an ad tap both go through
 * startHome, whose flag lets only the first one proceed. The ad image becomes visible, and so
 * tappable, only after the background download succeeds.
 */
package com.nordalix.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nordalix.client.comm.SystemConfig;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 * <p>
 * 显示启动屏广告(主屏加载广告时由 GlobalHelper.getClientAdvertis 保存的JSON)，稍后进入
 * HomeActivity；点击广告时把广告JSON放在 "start_ads" 中进入 HomeActivity，由它打开广告的内容。
 * </p>
 */
public class WellcomeActivity extends BaseActivity implements BaseInterface {

	/** 启动界面停留的时间(毫秒) */
	static final int START_DELAY = 3000;

	/** 启动屏广告图片 */
	ImageView startAdsImageView;

	/** 保存的启动屏广告JSON，没有时为"" */
	String startAdsJsonData;

	/** 广告图片加载完成后显示图片 */
	Handler showAdsImageHandler;

	/** 延时进入主界面 */
	Handler startHomeHandler;

	/** 已进入主界面(延时到达或点击了广告)，只进入一次 */
	boolean isStarted = false;

	/**
	 * Kept in a field so the same instance can be removed from the handler in onDestroy and in
	 * startHome.
	 */
	Runnable startHomeRunnable = new Runnable() {
		public void run() {
			startHome(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wellcome);

		init();
		handler();
		event();

		loadStartAds();
		// For example, if the image arrives after 1000 ms, the user has 2000 ms left to tap it
		// before the timer opens home without the ad extra.
		startHomeHandler.postDelayed(startHomeRunnable, START_DELAY);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback stops a pending timer from opening home after the splash has
		// already closed.
		startHomeHandler.removeCallbacks(startHomeRunnable);
		super.onDestroy();
	}

	@Override
	public void init() {
		startAdsImageView = (ImageView) findViewById(R.id.startAdsImageView);
		startAdsJsonData = SystemConfig.getStartScreenAdsJsonData(this);
	}

	@Override
	public void handler() {
		showAdsImageHandler = new Handler() {
			public void handleMessage(Message msg) {
				// This runs on the UI thread, where the handler was created. The download thread
				// only sends the drawable.
				startAdsImageView.setImageDrawable((Drawable) msg.obj);
				startAdsImageView.setVisibility(View.VISIBLE);
			}
		};

		startHomeHandler = new Handler();
	}

	@Override
	public void event() {
		// 图片只在广告加载成功后显示，所以点击时一定有广告
		startAdsImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startHome(true);
			}
		});
	}

	/**
	 * 加载启动屏广告图片，没有保存的广告或加载失败时保持默认的启动画面
	 */
	private void loadStartAds() {
		if (TextUtils.isEmpty(startAdsJsonData)) {
			return;
		}
		final String adImageUrl;
		try {
			// A JSON without adImageUrl, or one that does not parse, ends up here and is treated
			// as no ad.
			adImageUrl = new JSONObject(startAdsJsonData).getString("adImageUrl");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		new Thread() {
			public void run() {
				try {
					// Any network or decoding error is caught below, leaving the default splash;
					// the timer still fires.
					InputStream in = new URL(adImageUrl).openStream();
					try {
						Drawable drawable = Drawable.createFromStream(
								in, "start_ads");
						// createFromStream returns null for data it cannot decode, and then
						// nothing is shown.
						if (drawable != null) {
							Message message = new Message();
							message.obj = drawable;
							showAdsImageHandler.sendMessage(message);
						}
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 进入主界面并关闭启动界面
	 * 
	 * @param withAds 是否带上启动屏广告，HomeActivity 据此打开广告内容
	 */
	private void startHome(boolean withAds) {
		// Both callers run on the UI thread, so a plain boolean is enough to let only the first
		// one through.
		if (isStarted) {
			return;
		}
		isStarted = true;
		// This matters when the tap wins, so the timer cannot call startHome again later.
		startHomeHandler.removeCallbacks(startHomeRunnable);

		Intent intent = new Intent(this, HomeActivity.class);
		if (withAds) {
			intent.putExtra("start_ads", startAdsJsonData);
		}
		startActivity(intent);
		finish();
	}
}

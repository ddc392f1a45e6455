/*
 * Shared base for the app's screens, built on ActivityGroup, whose helpers subclasses call
 * directly. messageHandler lets any thread hand text to the UI thread, where it is shown as a
 * toast. saveUserAction builds a URL-encoded form from device, city, member and position data,
 * then posts it from a new thread. The dialog helpers show a PublicDialog and then fill and wire
 * its views by ID. The city helpers read BusinessInfo's shared city map and the city ID stored
 * through SystemConfig, and the member helpers read BusinessInfo's static member and car state.
 */
package com.nordalix.client;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.comm.WebService;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.City;
import com.nordalix.client.model.MemberCarInfo;
import com.nordalix.client.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 所有界面的基类。
 * <p>
 * 继承 ActivityGroup，使首页可以用 LocalActivityManager 嵌入子界面。提供界面共用的功能：
 * 屏幕提示消息、提示对话框、当前城市、尺寸换算、服务启停、会员信息与用户足迹。
 * </p>
 */
public class BaseActivity extends ActivityGroup {

	/**
	 * Log tag the footprint thread passes to GlobalHelper.outLog.
	 */
	static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * 屏幕提示消息句柄：msg.obj 为要提示的文字，以 Toast 显示。后台线程通过它在界面线程上提示用户。
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message without obj is ignored, so sendEmptyMessage on this handler shows nothing.
			if (msg.obj != null) {
				GlobalHelper.outScreenMessage(BaseActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 保存用户行为(用户足迹)：在后台线程中提交到服务器，不等待结果。
	 * 
	 * @param action 行为，如 detail、pay、search
	 * @param model 模块，如 active、shop
	 * @param id 行为对象的ID或参数，可为""
	 */
	public void saveUserAction(final String action, final String model, final String id) {
		// The body is built before the thread starts, so the IMEI, city, member and position are
		// read on the caller's thread and only the POST runs in the background. For example,
		// ("detail", "4S", "42") starts the body as action=detail&model=4S&id=42&d=...
		final StringBuffer data = new StringBuffer();
		data.append("action=").append(encode(action));
		data.append("&model=").append(encode(model));
		data.append("&id=").append(encode(id));
		data.append("&d=").append(encode(SystemConfig.getPhoneIMEIForSharePref(this)));
		data.append("&cid=").append(encode(currentCityID()));
		// uid is appended only when a member is loaded, so guests send their footprint without it.
		if (BusinessInfo.memberInfo != null) {
			data.append("&uid=").append(encode(BusinessInfo.memberInfo.getId()));
		}
		// jin and wei come from the first two entries, so a non-null position array must hold at
		// least two elements.
		String[] pos = SystemConfig.getPosition(this);
		if (pos != null) {
			data.append("&jin=").append(encode(pos[0]));
			data.append("&wei=").append(encode(pos[1]));
		}
		// The timestamp is the device's local time at the call, and it is URL-encoded like the
		// other fields, so its space becomes + and each colon becomes %3A.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		data.append("&time=").append(encode(sdf.format(new Date())));

		new Thread(new Runnable() {
			@Override
			public void run() {
				GlobalHelper.outLog("提交用户足迹:" + WebService.POST_USER_ACTION_FOLLOW_URL + "?"
						+ data.toString(), 0, TAG);
				// The response is only logged; the caller learns nothing of success or failure,
				// and nothing is retried.
				String responseData = NetUtils.doPOST(WebService.POST_USER_ACTION_FOLLOW_URL,
						data.toString(), "UTF-8");
				GlobalHelper.outLog("用户足迹提交结果:" + responseData, 0, TAG);
			}
		}).start();
	}

	/**
	 * Null becomes "", so an absent value still appears as key= with nothing after it. Other
	 * values are encoded, for example "a b&c" becomes a+b%26c.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 显示提示对话框(只有确定按钮)。
	 * 
	 * @param title 标题，为空时使用对话框的默认标题
	 * @param msg 提示内容
	 */
	public void showMessageDialog(String title, String msg) {
		showMessageDialog(title, msg, this, false);
	}

	/**
	 * 用指定的上下文显示提示对话框。
	 */
	public void showMessageDialog(String title, String msg, Context context) {
		showMessageDialog(title, msg, context, false);
	}

	/**
	 * 显示提示对话框，isFinish 为 true 时关闭对话框后同时关闭本界面。
	 */
	public void showMessageDialog(String title, String msg, boolean isFinish) {
		showMessageDialog(title, msg, this, isFinish);
	}

	/**
	 * Every public overload ends here. context decides which window hosts the dialog, but finish
	 * always closes this activity, whatever context was passed.
	 */
	private void showMessageDialog(String title, String msg, Context context,
			final boolean isFinish) {
		final Dialog dialog = new PublicDialog(context, R.style.PubDialogStyle);
		dialog.show();

		TextView titleTextView = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
		// A null or empty title keeps the title that the dialog layout already shows.
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		}
		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText(msg);

		// 提示框不需要取消按钮
		Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
		cancelButton.setVisibility(View.GONE);

		// The OK button and the close icon share this one listener, so both dismiss the dialog
		// and, when isFinish is set, both finish the activity.
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isFinish) {
					finish();
				}
			}
		};
		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		sureButton.setOnClickListener(closeListener);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(closeListener);
	}

	/**
	 * 确认退出程序的对话框：确定后记录应用不在前台运行并关闭本界面。
	 */
	public void showExitSureDialog() {
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();

		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("确定要退出吗?");

		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The run state is cleared before finishing, so SystemConfig records that the app
				// left the foreground.
				SystemConfig.setAppRunState(BaseActivity.this, false);
				finish();
			}
		});
	}

	/**
	 * 返回首页：关闭首页之上的所有界面。
	 */
	public void backHomeScreen() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP removes every activity above an existing HomeActivity, and SINGLE_TOP reuses
		// that instance instead of creating a new one. This screen then finishes as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	// ---------------------------------------------------------------- 城市

	/** 当前所选城市的ID */
	public String currentCityID() {
		return SystemConfig.getCityID(this);
	}

	/**
	 * 当前所选城市的拼音，按城市ID在城市列表中查找；不在列表中时返回 "all"(不按城市筛选)。
	 */
	public String currentCityPinYin() {
		// The map is looked up by pinyin (as getCity does), so finding a city by ID needs this
		// linear scan over all values.
		String cityID = currentCityID();
		Iterator<City> iterator = BusinessInfo.getCityMap().values().iterator();
		while (iterator.hasNext()) {
			City city = iterator.next();
			if (city.getId() != null && city.getId().equals(cityID)) {
				return city.getCityPinyin();
			}
		}
		return "all";
	}

	/**
	 * 按拼音取城市信息，不在城市列表中时返回null。
	 */
	public City getCity(String cityPinyin) {
		return BusinessInfo.getCityMap().get(cityPinyin);
	}

	/**
	 * 按城市名称取城市拼音，不在城市列表中时返回 "all"。
	 */
	public String getCityPinyin(String cityName) {
		// This is the same scan as currentCityPinYin but matches by name. If names repeat, the
		// first match in the map's iteration order wins.
		Iterator<City> iterator = BusinessInfo.getCityMap().values().iterator();
		while (iterator.hasNext()) {
			City city = iterator.next();
			if (city.getCtiyName() != null && city.getCtiyName().equals(cityName)) {
				return city.getCityPinyin();
			}
		}
		return "all";
	}

	// ---------------------------------------------------------------- 尺寸

	/** 屏幕宽度(像素) */
	public int getScreenWidth() {
		// Fresh display metrics are read on every call; nothing is cached.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** 视图按内容测量出的宽度(像素)，视图尚未布局时也可用 */
	public int getViewWidth(View view) {
		measureView(view);
		return view.getMeasuredWidth();
	}

	/** 视图按内容测量出的高度(像素) */
	public int getViewHeight(View view) {
		measureView(view);
		return view.getMeasuredHeight();
	}

	private void measureView(View view) {
		// UNSPECIFIED with size 0 lets the view take the size its content wants in both
		// directions, ignoring parent limits. This overwrites any size measured earlier.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}

	/** dip 转换为像素 */
	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 10dip gives 15.0
		// + 0.5 = 15.5, which becomes 15, and 3dip gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}

	// ---------------------------------------------------------------- 服务

	/**
	 * 服务是否正在运行
	 * 
	 * @param className 服务的完整类名
	 */
	public boolean serviceIsRuning(String className) {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The class name is compared exactly, so
		// className must be fully qualified.
		List<ActivityManager.RunningServiceInfo> infos = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (infos != null) {
			for (ActivityManager.RunningServiceInfo info : infos) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 启动或停止服务
	 * 
	 * @param isStart true 启动，false 停止
	 * @param serviceClass 服务类
	 */
	public void startService(boolean isStart, Class<?> serviceClass) {
		// The one-argument startService(intent) call below resolves to the platform method, not
		// back to this boolean overload.
		Intent intent = new Intent(this, serviceClass);
		if (isStart) {
			startService(intent);
		} else {
			stopService(intent);
		}
	}

	// ---------------------------------------------------------------- 会员

	/**
	 * 从本地保存的会员认证信息加载会员信息(及其车辆)，未登录时不做任何事。
	 */
	public void loadMemberInfo() {
		// A non-empty saved auth JSON is what counts as logged in. Parsing it and filling the
		// shared member state is done by GlobalHelper.loadMemberInfo.
		String memberJson = SystemConfig.getMemberAuthInfoJson(this);
		if (!TextUtils.isEmpty(memberJson)) {
			GlobalHelper.loadMemberInfo(this, memberJson);
		}
	}

	/**
	 * 会员的第一辆车，没有车辆时返回null。
	 */
	public MemberCarInfo getMemberFirstCar() {
		if (BusinessInfo.carMap == null || BusinessInfo.carMap.isEmpty()) {
			return null;
		}
		// "First" means first in carMap's iteration order, which depends on the map type
		// BusinessInfo uses.
		return BusinessInfo.carMap.values().iterator().next();
	}
}

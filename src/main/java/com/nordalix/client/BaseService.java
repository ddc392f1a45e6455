/*
 * Abstract service base that identifies the device and turns raw pipe-separated push text into a
 * saved PushMessage and a system notification. onCreate resolves clientID once, and subclasses
 * then pass each received message to showMsgToNotification, which may be called from any thread.
 * Saving the message and signalling the message centre and the home screen are posted to the main
 * looper, while the notification itself is built on the calling thread. A static counter shared by
 * every subclass gives each notification and its PendingIntent their own ID.
 */
package com.nordalix.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nordalix.client.activity.message.MessageCenterActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.PushMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息服务的基类：客户端标识与把推送消息显示到通知栏。
 * <p>
 * 推送消息的格式为 "主题|任务ID|类型编号|消息正文|动作编号|参数1|参数2|参数3|参数4"(参数可省略)。
 * 点击通知打开首页，原消息放在 Intent 的 "push_message" 中，由 HomeActivity.checkPushMessage 解析。
 * </p>
 */
public abstract class BaseService extends Service {

	static final String TAG = BaseService.class.getSimpleName();

	/** 推送消息的通知渠道 */
	public static final String NOTIFICATION_CHANNEL_ID = "push_message";

	/** 客户端标识：手机识别码(IMEI) */
	public String clientID;

	/** 最近一条通知的编号，两个消息服务共用，每显示一条消息加1，各条通知互不覆盖 */
	public static final AtomicInteger messageNotificationID = new AtomicInteger();

	@Override
	public void onCreate() {
		super.onCreate();
		clientID = readDeviceID();
	}

	/**
	 * The telephony device ID is tried first. A missing permission, a missing service or an empty
	 * result falls back to the IMEI kept in shared preferences.
	 */
	private String readDeviceID() {
		String deviceID = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (tm != null) {
				deviceID = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			GlobalHelper.outLog("无权读取手机识别码:" + e.getMessage(), -1, TAG);
		}
		if (TextUtils.isEmpty(deviceID)) {
			deviceID = SystemConfig.getPhoneIMEIForSharePref(this);
		}
		return deviceID;
	}

	/**
	 * 把推送消息存入消息盒子并显示到通知栏。少于5个字段的消息不是有效的推送消息，被忽略。
	 * 
	 * @param pushMsg 推送消息原文
	 */
	public void showMsgToNotification(String pushMsg) {
		if (pushMsg == null) {
			return;
		}
		// split takes a regex, so the pipe must be escaped. split also drops trailing empty
		// fields, so "a|b|c|d|e||" yields 5 parts and all four args end up as "".
		String[] temp = pushMsg.split("\\|");
		if (temp.length < 5) {
			GlobalHelper.outLog("无效的推送消息:" + pushMsg, -1, TAG);
			return;
		}
		PushMessage pushMessage = new PushMessage();
		pushMessage.setPushServerTopic(temp[0]);
		pushMessage.setPushTaskID(temp[1]);
		pushMessage.setMessageTypeNo(temp[2]);
		pushMessage.setMessageContext(temp[3]);
		pushMessage.setMessageTriggerActionNo(temp[4]);
		// Each optional argument is read only when the array is long enough. For example, with 7
		// fields arg1 and arg2 are set and arg3 and arg4 are "".
		pushMessage.setArg1(temp.length >= 6 ? temp[5] : "");
		pushMessage.setArg2(temp.length >= 7 ? temp[6] : "");
		pushMessage.setArg3(temp.length >= 8 ? temp[7] : "");
		pushMessage.setArg4(temp.length >= 9 ? temp[8] : "");
		pushMessage.setMessageData(pushMsg);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		pushMessage.setAcceptTime(sdf.format(new Date()));

		// 存入消息盒子，并通知消息中心与首页的消息标志。消息中心在界面线程上遍历消息盒子，
		// 所以消息也在界面线程上存入
		final PushMessage boxMessage = pushMessage;
		// The posted save runs later, after this method has returned, even when the method is
		// called on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GlobalHelper.savePushMessage(boxMessage, BaseService.this);
				if (MessageCenterActivity.referishMsgboxHandler != null) {
					MessageCenterActivity.referishMsgboxHandler.sendEmptyMessage(0);
				}
				if (HomeActivity.hideMsgFlagHandle != null) {
					Message message = new Message();
					message.obj = false;
					HomeActivity.hideMsgFlagHandle.sendMessage(message);
				}
			}
		});

		// 两个服务的线程都会显示消息：通知与点击意图用同一个新编号
		final int notificationID = messageNotificationID.incrementAndGet();

		// 点击通知：重新打开首页并带上消息原文
		Intent intent = new Intent(this, HomeActivity.class);
		// The raw text is passed on rather than the parsed object, so the home screen parses it
		// again.
		intent.putExtra("push_message", pushMsg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using the notification ID as the request code keeps each PendingIntent distinct. With
		// one shared code, FLAG_UPDATE_CURRENT would overwrite the extra of every earlier
		// notification with the newest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from API 26 on. Creating a channel that already exists does not reset the
		// user's settings for it, so this runs for every message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					"推送消息", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// 0 means the application declares no icon. The platform rejects a notification without a
		// valid small icon, hence the built-in fallback.
		int icon = getApplicationInfo().icon;
		if (icon == 0) {
			icon = android.R.drawable.stat_notify_chat;
		}
		Notification notification = builder.setSmallIcon(icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(pushMessage.getMessageContext())
				.setTicker(pushMessage.getMessageContext())
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// Each call uses a new ID, so notifications stack rather than replace one another, and
		// auto-cancel removes one when it is tapped.
		notificationManager.notify(notificationID, notification);
	}
}

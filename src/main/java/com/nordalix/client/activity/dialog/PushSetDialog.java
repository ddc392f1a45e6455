/*
 * Inflates dialog_push_set and, when the dialog stops, saves one on/off flag per push service into
 * SystemConfig. Each flag is read back from that service's state label: text equal to
 * STATE_RUNNING counts as on, and any other text counts as off.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.service.PrivateMessageService;
import com.nordalix.client.service.PublicPushMessageService;

/**
 * 消息推送设置对话框：公共消息推送服务与私信消息服务各一个开关，关闭对话框时保存选择。
 * 开关的启停动作由设置界面(SystemSettingActivity)在 show() 之后绑定。
 */
public class PushSetDialog extends Dialog {

	/** 设置界面写在状态标签上的运行状态，另一个值为"已停止" */
	static final String STATE_RUNNING = "运行中";

	public PushSetDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_push_set);
	}

	/**
	 * 对话框关闭时保存两个服务的开关选择。设置界面打开对话框时按服务的运行状态、每次点击开关后按
	 * 所做的启停动作设置状态标签，所以标签就是用户当前的选择。
	 */
	@Override
	protected void onStop() {
		super.onStop();
		savePushServiceState(PublicPushMessageService.class, R.id.pubMsgStateTextView);
		savePushServiceState(PrivateMessageService.class, R.id.prvMsgStateTextView);
	}

	/**
	 * The setting is keyed by the service's fully qualified class name; findViewById works here
	 * because onStop only follows a show() that has already run onCreate.
	 */
	private void savePushServiceState(Class<?> serviceClass, int stateTextViewId) {
		TextView stateTextView = (TextView) findViewById(stateTextViewId);
		SystemConfig.setPushServiceState(getContext(), serviceClass.getName(),
				STATE_RUNNING.equals(stateTextView.getText().toString()));
	}

}

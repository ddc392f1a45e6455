/*
 * Inflates dialog_traffic_state_switch on first show and sets no listeners; the rows of the state
 * list, what choosing a state does and the close button's dismissal all come from the caller.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 路况状态对话框: 调用者在 show() 之后设置标题(dialogTitleTextView), 向 trafficStateListView
 * 填入通畅、拥挤、堵塞等状态, 并设置关闭按钮(closeDialogButton)的动作。
 */
public class TrafficStateSwitchDialog extends Dialog {

	public TrafficStateSwitchDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_traffic_state_switch);
	}

}

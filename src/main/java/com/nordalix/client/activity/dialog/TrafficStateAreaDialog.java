/*
 * Inflates dialog_traffic_state_area on first show and wires no buttons, so even the close button
 * does nothing until the caller sets its listener, unlike PublicDialog, which pre-wires closing.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 路况区域对话框: 调用者在 show() 之后设置标题(dialogTitleTextView), 向 trafficStateListView
 * 填入区域, 并设置关闭按钮(closeDialogButton)的动作。
 */
public class TrafficStateAreaDialog extends Dialog {

	public TrafficStateAreaDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_traffic_state_area);
	}

}

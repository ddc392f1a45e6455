/*
 * Inflates dialog_set_split_money on first show and does no checking; parsing the amount,
 * rejecting empty or unacceptable input and closing on confirm are all the caller's job.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 设定代金券分零金额对话框: 代金券说明、金额输入框和确定按钮。
 * 调用者在 show() 之后取得 couponsNameTextView、splitMoneyEditText、sureButton 并自行处理。
 */
public class SetSplitMoneyDialog extends Dialog {

	public SetSplitMoneyDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_split_money);
	}

}

/*
 * Inflates dialog_select_date on first show and performs no validation; turning the three text
 * fields into a date, and rejecting bad or empty input, is left to the caller.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 输入日期对话框: 年、月、日输入框和确定按钮。
 * 调用者在 show() 之后取得 yearEditText、monthEditText、dayEditText、sure_but 并自行处理。
 */
public class SelectDateDialog extends Dialog {

	public SelectDateDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_date);
	}

}

/*
 * Inflates dialog_select_dealer on first show and has no data logic; the caller drives the scroll
 * view and the list, including the loading and empty states and what a tap does.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 选择服务商对话框: 服务商列表、加载中与无数据视图。
 * 调用者在 show() 之后取得 dealerScrollView、dealerListView 等控件并加载服务商数据。
 */
public class SelectDealerDialog extends Dialog {

	public SelectDealerDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_dealer);
	}

}

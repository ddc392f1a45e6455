/*
 * Inflates dialog_select_auto_brand on first show and does no loading itself, so toggling the
 * loading and no-data views while brands are fetched is up to the caller.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 选择汽车品牌对话框: 品牌列表、首字母索引、加载中与无数据视图。
 * 调用者在 show() 之后取得控件并填充品牌数据。
 */
public class SelectAutoBrandDialog extends Dialog {

	public SelectAutoBrandDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_auto_brand);
	}

}

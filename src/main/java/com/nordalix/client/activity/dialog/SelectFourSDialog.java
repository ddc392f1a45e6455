/*
 * Inflates dialog_select_fours on first show; the caller fetches the stores, switches between the
 * loading, empty and list views, and decides what choosing one does.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 选择4S店对话框: 4S店列表、加载中与无数据视图。
 * 调用者在 show() 之后取得控件并填充4S店数据。
 */
public class SelectFourSDialog extends Dialog {

	public SelectFourSDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_fours);
	}

}

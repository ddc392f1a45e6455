/*
 * Inflates dialog_select_auto_series on first show and nothing else; fetching series, switching
 * between the loading, empty and list views, and handling a pick are all done by the caller.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 选择车型对话框: 车型列表、加载中与无数据视图。
 * 调用者在 show() 之后取得控件并填充车型数据。
 */
public class SelectAutoSeriesDialog extends Dialog {

	public SelectAutoSeriesDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_auto_series);
	}

}

/*
 * Inflates dialog_select_car on first show and wires nothing, so neither selecting a plate nor
 * dismissing after a pick happens unless the caller's list listener does it.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 选择车辆对话框: 会员的车辆(车牌号)列表。
 * 调用者在 show() 之后取得 carListView 并填充车辆, 点选后自行关闭对话框。
 */
public class SelectCarDialog extends Dialog {

	public SelectCarDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_car);
	}

}

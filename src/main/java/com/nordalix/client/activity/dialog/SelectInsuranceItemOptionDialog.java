/*
 * Inflates dialog_select_insurance_item_option on first show and keeps the constructor's context
 * in a package-visible field; the option rows, the confirm action and closing are all set by the
 * caller.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 险种子项目选择窗口: 标题、关闭按钮、子项目列表(optionListView)和确定按钮,
 * 列表内容与按钮事件由调用者在show()之后设置.
 */
public class SelectInsuranceItemOptionDialog extends Dialog {

	Context context;

	public SelectInsuranceItemOptionDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_insurance_item_option);
	}

}

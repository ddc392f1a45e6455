/*
 * Inflates dialog_change_goods_total when first shown and holds no state or logic of its own, so
 * quantity parsing, the step buttons and confirming all live in the caller.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 修改购买数量对话框: 数量输入框、加减按钮和确定按钮。
 * 调用者在 show() 之后取得 totalEditText、addButton、minusButton、sure_but 并自行处理。
 */
public class ChangeGoodsTotalDialog extends Dialog {

	public ChangeGoodsTotalDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_goods_total);
	}

}

/*
 * Inflates dialog_view_shop_record on first show; the record list stays empty until the caller
 * sets an adapter, and the dialog wires no buttons of its own.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 商家消费记录对话框: 调用者在 show() 之后为 shop_record_list_view 设置适配器。
 */
public class ViewShopRecordDialog extends Dialog {

	public ViewShopRecordDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_shop_record);
	}

}

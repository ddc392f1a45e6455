/*
 * Inflates dialog_select_goods_brand only on the first show, since Dialog runs onCreate once per
 * instance; later show() calls reuse the same views, so a caller that reloads brands must reset
 * them.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 按品牌筛选商品对话框: 品牌列表(CustomView)、加载中与无数据视图。
 * 调用者在 show() 之后取得控件并加载品牌; 同一实例可反复 show()。
 */
public class SelectGoodsBrandDialog extends Dialog {

	public SelectGoodsBrandDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_goods_brand);
	}

}

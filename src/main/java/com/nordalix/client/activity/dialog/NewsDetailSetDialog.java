/*
 * Inflates dialog_news_detail_set on first show and holds no state; it reads and writes no
 * settings itself, so the radio group and check box match SystemConfig only as far as the caller
 * syncs them.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 文章设置对话框: 字号(fontSetRadioGroup 中的大、中、小)与是否显示图片(showImageCheckBox)。
 * 调用者在 show() 之后按 SystemConfig 中的设置勾选, 并在选择改变时写回 SystemConfig。
 */
public class NewsDetailSetDialog extends Dialog {

	public NewsDetailSetDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_news_detail_set);
	}

}

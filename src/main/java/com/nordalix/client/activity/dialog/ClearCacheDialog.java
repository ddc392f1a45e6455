/*
 * Inflates dialog_clear_cache on first show and attaches no listeners, so no entry clears anything
 * until the settings screen binds it after show().
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 清理缓存对话框：活动、帖子、车型、头像图片与全部缓存各一个条目。
 * 每个条目清理哪个目录由设置界面(SystemSettingActivity)在 show() 之后绑定。
 */
public class ClearCacheDialog extends Dialog {

	public ClearCacheDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clear_cache);
	}

}

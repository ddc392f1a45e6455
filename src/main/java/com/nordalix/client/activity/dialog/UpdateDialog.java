/*
 * Inflates dialog_update on first show and keeps no download state; the version, size, notes and
 * progress views change only when the caller writes to them.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 软件更新对话框：新版本号、文件大小、更新内容与下载按钮，下载时显示进度。
 * 内容、下载与进度由 UpdateManager 在 show() 之后填写和绑定。
 */
public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
	}

}

/*
 * Inflates dialog_chose_photo on first show and keeps the constructor's context in a
 * package-visible field; it adds no listeners, so both buttons do nothing until the caller wires
 * them.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 选择照片来源窗口: 拍照(dc)或从相册选择(gc). 调用者在show()之后给两个按钮设置事件,
 * 由调用者自己启动相机或相册并接收结果.
 */
public class ChosePhotoDialog extends Dialog {

	Context context;

	public ChosePhotoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chose_photo);
	}

}

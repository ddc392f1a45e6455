/*
 * Generic message or confirm dialog that inflates public_dialog on first show and pre-wires its
 * cancel and close buttons to dismiss it; everything else, including the sure button, stays inert
 * until the caller sets it.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordalix.client.R;

/**
 * 公共提示/确认对话框。
 * <p>
 * 布局 public_dialog 中有标题(dialogTitleTextView)、内容(msgTextView)、确定按钮(sureButton)、
 * 取消按钮(cancelButton)和右上角的关闭按钮(closeDialogButton)。调用者在 show() 之后查找这些控件，
 * 设置文字与确定按钮的动作；取消与关闭按钮默认关闭对话框，调用者可以另设动作。
 * </p>
 */
public class PublicDialog extends Dialog {

	Context context;

	public PublicDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PublicDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_dialog);

		// Both buttons share this one listener; a caller's setOnClickListener on either view after
		// show() replaces it rather than adding to it.
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.cancelButton).setOnClickListener(dismissListener);
		findViewById(R.id.closeDialogButton).setOnClickListener(dismissListener);
	}

}

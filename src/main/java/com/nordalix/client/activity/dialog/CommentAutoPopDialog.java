/*
 * Inflates dialog_comment_auto_pop on first show and nothing more; which rating each of the five
 * buttons records, and whether a tap dismisses the dialog, is decided wholly by listeners the
 * caller sets.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 爱车点评打分对话框: 调用者在 show() 之后设置标题(dialogTitleTextView), 为五个评分按钮
 * (veryGoodButton、goodButton、noramlButton、badButton、tooBadButton)和关闭按钮(closeDialogButton)设置动作。
 */
public class CommentAutoPopDialog extends Dialog {

	public CommentAutoPopDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment_auto_pop);
	}

}

/*
 * Inflates dialog_select_insure_company on first show and attaches nothing, so choosing a company
 * and dismissing the dialog depend entirely on the caller's list listener.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 选择保险公司对话框: 调用者在 show() 之后向 inserCompanyListView 填入保险公司。
 */
public class SelectInsureCompanyDialog extends Dialog {

	public SelectInsureCompanyDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_insure_company);
	}

}

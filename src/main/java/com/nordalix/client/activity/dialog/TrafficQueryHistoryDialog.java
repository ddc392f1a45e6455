/*
 * Inflates dialog_traffic_query_history on first show and stores no history itself, so both what
 * clearBut clears and what the list shows come from the caller's code.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nordalix.client.R;

/**
 * 违章查询历史对话框: 调用者在 show() 之后向 trafficQueryHistoryListView 填入历史记录,
 * clearBut 清空历史。
 */
public class TrafficQueryHistoryDialog extends Dialog {

	public TrafficQueryHistoryDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_traffic_query_history);
	}

}

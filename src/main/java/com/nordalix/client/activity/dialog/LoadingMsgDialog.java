/*
 * Loading dialog built on the public_loading_msg layout. With the three-argument constructor, a
 * non-empty message replaces the msgTextView text; the one-argument constructor keeps the layout's
 * own text.
 */
package com.nordalix.client.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.nordalix.client.R;

public class LoadingMsgDialog extends Dialog {

	Context context;
	String loadMsg = "";
	
	public LoadingMsgDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LoadingMsgDialog(Context context, int theme, String loadingMsg) {
		super(context,theme);
		this.context = context;
		loadMsg = loadingMsg;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_loading_msg);
		if(!loadMsg.equals("")){
			TextView dialogMsg = (TextView)findViewById(R.id.msgTextView);
			dialogMsg.setText(loadMsg);
		}
	}
	
}

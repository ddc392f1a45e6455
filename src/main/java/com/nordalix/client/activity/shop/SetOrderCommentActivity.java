/*
 * Collects a free-text order note and passes it to ShopBuyCenterActivity through its static
 * setOrderCommentHandler as a String, then closes.
 */
package com.nordalix.client.activity.shop;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;

/**
 * 
 * 设置订单留言
 *
 */
public class SetOrderCommentActivity extends BaseActivity implements BaseInterface{
	
	TextView titleTextView;
	
	LinearLayout backButton;
	
	EditText commentEditText;
	
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_goods_order_comment);
		init();
		event();
		handler();
	}

	@Override
	public void init() {
		titleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		titleTextView.setText("订单留言");
		backButton = (LinearLayout) findViewById(R.id.backButton);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		submitButton = (Button) findViewById(R.id.submitButton);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The note is sent only while the buy center's handler is set. The screen closes
				// either way, and empty input is sent as "".
				if(ShopBuyCenterActivity.setOrderCommentHandler != null){
					Message message = new Message();
					message.obj = commentEditText.getText().toString();
					ShopBuyCenterActivity.setOrderCommentHandler.sendMessage(message);
				}
				
				finish();
			}
		});
	}

	/**
	 * Nothing loads in the background here, so there are no handlers to create.
	 */
	@Override
	public void handler() {
		
	}

}

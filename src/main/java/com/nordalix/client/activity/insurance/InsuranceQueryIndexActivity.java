/*
 * Entry screen for insurance quoting. It logs a click action when opened and routes to one of four
 * screens: the photo screen in shoot or album mode, the manual form, or the result history. The
 * back button closes it.
 */
package com.nordalix.client.activity.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;

public class InsuranceQueryIndexActivity extends BaseActivity implements BaseInterface {

	private LinearLayout backButton;
	private TextView navgateTitleTextView;
	private TextView queryHistoryButton;
	private LinearLayout shootDriverCardButton;
	private LinearLayout fromAlbumSelectedPhotoButton;
	private LinearLayout fromFormButton;
	
	//用户操作记录 Model 与 Action
	String _ACTION = "click";
	/**
	 * Passed with an empty third argument to saveUserAction, so every creation of this screen
	 * makes exactly one such call.
	 */
	String _MODEL = "insurance_query";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_query_index);
		
		// init must find the views before event attaches listeners to them; handler() does nothing
		// here, so its place in the order has no effect.
		init();
		handler();
		event();
		//记录用户操作
		saveUserAction(_ACTION, _MODEL, "");
	}

	@Override
	public void init() {
		backButton = (LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText("车险询价");
		queryHistoryButton = (TextView)findViewById(R.id.queryHistoryButton);
		shootDriverCardButton = (LinearLayout)findViewById(R.id.shootDriverCardButton);
		fromAlbumSelectedPhotoButton = (LinearLayout)findViewById(R.id.fromAlbumSelectedPhotoButton);
		fromFormButton = (LinearLayout)findViewById(R.id.fromFormButton);
	}

	@Override
	public void event() {
		shootDriverCardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fIntent = new Intent();
				Bundle fBundle = new Bundle();
				// The shoot button passes photo_choose_type 1 and the album button passes 2; both
				// open the same photo screen with only this value differing.
				fBundle.putInt("photo_choose_type", 1);
				fIntent.putExtras(fBundle);
				fIntent.setClass(InsuranceQueryIndexActivity.this, InsuranceQueryPhotoActivity.class);
				startActivity(fIntent);
			}
		});
		
		fromAlbumSelectedPhotoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent fIntent = new Intent();
				Bundle fBundle = new Bundle();
				fBundle.putInt("photo_choose_type", 2);
				fIntent.putExtras(fBundle);
				fIntent.setClass(InsuranceQueryIndexActivity.this, InsuranceQueryPhotoActivity.class);
				startActivity(fIntent);
			}
		});
		
		fromFormButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent fIntent = new Intent();
				fIntent.setClass(InsuranceQueryIndexActivity.this, InsuranceQueryFormActivity.class);
				startActivity(fIntent);
			}
		});
		
		queryHistoryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent fIntent = new Intent();
				fIntent.setClass(InsuranceQueryIndexActivity.this, InsuranceQueryResultListActivity.class);
				startActivity(fIntent);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void handler() {
	}

}
